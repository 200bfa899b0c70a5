#!/bin/sh
# Makes R for the app, for each unpacked AAR's package and for com.netease.nim.uikit, and the resource apk
# that Robolectric loads.
# Arguments: aapt, framework-res.apk, folder of unpacked AARs, R output folder, resource apk.
set -e
aapt=$1 fw=$2 aars=$3 out=$4 apk=$5
res="" pkgs="com.netease.nim.uikit"
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p "$out"
"$aapt" package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
  -S src/main/res $res -I "$fw" -J "$out" -F "$apk"
# aapt writes a Manifest.java for declared permissions; the first commit holds that class already
rm -f "$out/cn/com/ixvozo/shopping/Manifest.java"
