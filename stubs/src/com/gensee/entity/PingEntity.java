// Stand-in for the Gensee SDK's com.gensee.entity.PingEntity: one of the room's server lines (data centres). The app only passes it through listener signatures.
package com.gensee.entity;

public class PingEntity {
}
