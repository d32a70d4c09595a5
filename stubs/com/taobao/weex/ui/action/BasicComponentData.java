// Stand-in for the Weex SDK data a component is built from (its ref, tag, attributes and styles).
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {
    public String mRef;
    public String mComponentType;
    private final Map<String, Object> attrs = new HashMap<>();
    private final Map<String, Object> styles = new HashMap<>();

    public BasicComponentData(String ref, String componentType, Map<String, Object> attrs, Map<String, Object> styles) {
        this.mRef = ref;
        this.mComponentType = componentType;
        if (attrs != null) {
            this.attrs.putAll(attrs);
        }
        if (styles != null) {
            this.styles.putAll(styles);
        }
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public Map<String, Object> getStyles() {
        return styles;
    }
}
