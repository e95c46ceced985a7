/*
 * Extends BaseHttpRequestService; its initData override only calls the base implementation.
 */
package com.galravo.enjoystudy.service;

import com.galravo.enjoystudy.base.BaseHttpRequestService;

public class TestHttpService extends BaseHttpRequestService {

    @Override
    protected void initData() {
        super.initData();
    }
}
