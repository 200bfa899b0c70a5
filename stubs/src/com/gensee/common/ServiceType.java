// Stand-in for the Gensee SDK's com.gensee.common.ServiceType: the kind of Gensee site a class or replay is on.
package com.gensee.common;

public enum ServiceType {
    WEBCAST, TRAINING
}
