/*
 * Subclasses the push SDK's PushService without overriding any behavior.
 */
package com.misavan.mfanbike.service;

import com.igexin.sdk.PushService;

public class TPushService extends PushService {

}
