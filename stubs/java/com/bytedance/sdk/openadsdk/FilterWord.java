// Plain stand-in (stubs/java) for the ads SDK's dislike reason (the ads service is not rebuilt);
// as no ad is ever filled, none is ever made.
package com.bytedance.sdk.openadsdk;

public class FilterWord {

    private String name;

    public String getName() {
        return name;
    }
}
