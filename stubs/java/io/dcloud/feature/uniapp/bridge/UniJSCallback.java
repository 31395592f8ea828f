// Stand-in for the uni-app host runtime: a JS function that a module calls back.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
