// Stand-in for the face-liveness verification SDK's result callback (see DTFFacade).
package com.dratelix.livenessverify.api;

public interface DTFCallback {
    boolean response(DTFResponse response);
}
