// Stand-in for the Weex SDK interface of a component that embeds another page.
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
