/*
 * Subclasses the framework's GCM push intent service in this package without changing its
 * behavior.
 */
package com.BellaVo;

public class GCMIntentService extends com.worklight.androidgap.push.GCMIntentService {

}
