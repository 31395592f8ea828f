// Stand-in for the Weex host runtime: a JS function that a module calls back.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
