#!/bin/sh
# Sets up and starts the school's chat server for the app's XMPP chat: Debian's prosody on 127.0.0.1:5222 with
# stubs/chat/prosody.cfg.lua. Installs prosody when missing, makes a TLS certificate for "localhost" and a trust
# store holding it (the tests' JVM trusts it as a device would), and (re)starts prosody in the background; the
# accounts and rooms come from stubs/school-data.json (mod_school_chat.lua). Run dir: $YXT_CHAT_DIR or /tmp/yxt-chat.
set -e
stubs="$(cd "$(dirname "$0")" && pwd)"
dir="${YXT_CHAT_DIR:-/tmp/yxt-chat}"
if ! command -v prosody >/dev/null 2>&1 || ! command -v openssl >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y prosody openssl
  # the package may start its own server with the default config: this one takes port 5222
  /etc/init.d/prosody stop >/dev/null 2>&1 || true
fi
mkdir -p "$dir/data"
if [ -f "$dir/prosody.pid" ] && kill "$(cat "$dir/prosody.pid")" 2>/dev/null; then
  while [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid" 2>/dev/null)" 2>/dev/null; do sleep 1; done
fi
if [ ! -f "$dir/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext "subjectAltName=DNS:localhost,DNS:conference.localhost,IP:127.0.0.1" \
    -keyout "$dir/chat.key" -out "$dir/chat.crt" 2>/dev/null
  "$(command -v keytool || echo "$JAVA_HOME/bin/keytool")" -importcert -noprompt -alias chat -file "$dir/chat.crt" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
sed -e "s#@DIR@#$dir#g" -e "s#@STUBS@#$stubs#g" -e "s#@DATA@#$stubs/../school-data.json#g" \
  "$stubs/prosody.cfg.lua" > "$dir/prosody.cfg.lua"
rm -f "$dir/muc-log.jsonl" "$dir/prosody.log"
setsid prosody --config "$dir/prosody.cfg.lua" -F </dev/null >"$dir/prosody.out" 2>&1 &
for i in 1 2 3 4 5 6 7 8 9 10; do
  sleep 1
  if grep -q "Activated service 'c2s'" "$dir/prosody.log" 2>/dev/null; then break; fi
done
