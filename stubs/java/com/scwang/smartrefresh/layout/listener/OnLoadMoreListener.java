// Stand-in (stubs/java) for SmartRefreshLayout's OnLoadMoreListener: called when the list reaches
// its end (scrolled there, or pulled up at the end).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    void onLoadMore(RefreshLayout refreshLayout);
}
