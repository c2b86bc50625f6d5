/*
 * Subclasses the framework's foreground service in this package, adding and overriding nothing.
 */
package com.BellaVo;

import com.worklight.androidgap.WLForegroundService;

public class ForegroundService extends WLForegroundService {
}
