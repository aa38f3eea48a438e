// Stand-in for the face-liveness verification SDK's session response (see DTFFacade); the stand-in
// ends every session without a result, so it carries none.
package com.dratelix.livenessverify.api;

public class DTFResponse {
}
