package com.tencent.klevin.core.web.handler;

/**
 * Base of the SDK's page call handlers.
 */
public abstract class AbstractJsHandler implements JsHandler {
}
