/*
 * Fetches the page HTML over HTTP, appends injectedScript to the body with Jsoup, and loads the
 * result into the WebView with the fetched URL as base. The request callback posts a PageData
 * event through EventBus, and a main-thread subscriber does the rewriting and loading. The WebView
 * stays hidden behind a LoadingProgressBar until a PageProcessedEvent arrives, or until 500 ms
 * after a page finishes, whichever comes first. Page scripts reach native code through the
 * H5Bridge registered as App.
 */
package com.evrovan.toptennews.detail.wap;

import android.os.Bundle;
import android.view.View;

import com.evrovan.request.callback.StringCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.viewgroup.LoadingProgressBar;
import com.evrovan.toptennews.common.base.network.BaseRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ToutiaoNormalWebActivity extends NormalWebActivity {

    private static final String TAG = ToutiaoNormalWebActivity.class.getSimpleName();
    /**
     * Started in onCreate while the WebView is invisible, and cancelled once the page is revealed.
     */
    LoadingProgressBar loadingBar;

    // Hides selected tabs and blocks, reports tab switches and signals when the DOM has been processed
    public static String injectedScript = ";(function() {\n" +
                                           "\n" +
                                           "var root = document.body;\n" +
                                           "\n" +
                                           "var selectors = [\n" +
                                           "  '#tabs [tab-id=\"pgc\"]',\n" +
                                           "  '#tabs [tab-id=\"wenda\"]',\n" +
                                           "  '#tabs [tab-id=\"video\"]',\n" +
                                           "  '#contents [content-id=\"news\"] .aladdin',\n" +
                                           "  '.swiper-pagination-bullets'\n" +
                                           "];\n" +
                                           "\n" +
                                           "function hide(node) {\n" +
                                           "  if (node) {\n" +
                                           "    node.style.cssText = 'display: none !important;';\n" +
                                           "  }\n" +
                                           "}\n" +
                                           "\n" +
                                           "var cssText = '#tabs .active a { color: red; }';\n" +
                                           "\n" +
                                           "var id = ('__' + Math.random()).replace(/\\./g, '_');\n" +
                                           "\n" +
                                           "var ctab = '';\n" +
                                           "function handle() {\n" +
                                           "  var styleNode = document.querySelector('#' + id);\n" +
                                           "  if (!styleNode) {\n" +
                                           "    styleNode = document.createElement('style');\n" +
                                           "    styleNode.id = id;\n" +
                                           "    styleNode.type = 'text/css';\n" +
                                           "    styleNode.innerHTML = cssText;\n" +
                                           "    document.querySelector('head').appendChild(styleNode);\n" +
                                           "  }\n" +
                                           "\n" +
                                           "  var currentTab = document.querySelector('#tabs .active');\n" +
                                           "  if (currentTab) {\n" +
                                           "    var text = currentTab.innerText;\n" +
                                           "    if (text !== ctab) {\n" +
                                           "      if (ctab !== '') {\n" +
                                           "        try {\n" +
                                           "          App.SendMessage('pingback', JSON.stringify({\n" +
                                           "            type: 'tab',\n" +
                                           "            value: text\n" +
                                           "          }));\n" +
                                           "        } catch(e) {\n" +
                                           "          console.log(text);\n" +
                                           "        }\n" +
                                           "      }\n" +
                                           "      ctab = text;\n" +
                                           "    }\n" +
                                           "  }\n" +
                                           "\n" +
                                           "  for (var i = 0, l = selectors.length; i < l; ++i) {\n" +
                                           "    var selector = selectors[i];\n" +
                                           "    var nodes = document.querySelectorAll(selector);\n" +
                                           "    for (var j = 0, n = nodes.length; j < n; ++j) {\n" +
                                           "      hide(nodes[j]);\n" +
                                           "    }\n" +
                                           "  }\n" +
                                           "}\n" +
                                           "\n" +
                                           "var timer, firstRun = true;\n" +
                                           "function init() {\n" +
                                           "  if (timer) {\n" +
                                           "    clearTimeout(timer);\n" +
                                           "  }\n" +
                                           "  timer = setTimeout(function() {\n" +
                                           "    handle();\n" +
                                           "    if (firstRun) {\n" +
                                           "      firstRun = false;\n" +
                                           "      try {\n" +
                                           "        App.SendMessage('domProcessed');\n" +
                                           "      } catch(e){}\n" +
                                           "    }\n" +
                                           "  }, 50);\n" +
                                           "}\n" +
                                           "\n" +
                                           "init();\n" +
                                           "\n" +
                                           "var MutationObserver = window.MutationObserver || window" +
                                           ".WebKitMutationObserver;\n" +
                                           "\n" +
                                           "if (MutationObserver) {\n" +
                                           "  var observer = new MutationObserver(function(mutations) {\n" +
                                           "    mutations.forEach(function(mutation) {\n" +
                                           "      init();\n" +
                                           "    });\n" +
                                           "  });\n" +
                                           "\n" +
                                           "  var config = {\n" +
                                           "    childList: true,\n" +
                                           "    subtree: true,\n" +
                                           "    characterData: true,\n" +
                                           "    attributes: true\n" +
                                           "  };\n" +
                                           "\n" +
                                           "  observer.observe(root, config);\n" +
                                           "} else {\n" +
                                           "  setInterval(init, 100);\n" +
                                           "}\n" +
                                           "\n" +
                                           "})();";

    @Override
    protected void addJsBridge() {
        // Registered as App because injectedScript calls App.SendMessage. It replaces
        // NormalWebBridge, since super.onCreate calls this override before loading.
        webView.addJavascriptInterface(new H5Bridge(), "App");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the request is sent, so the PageData post always has a
        // subscriber.
        EventBus.getDefault().register(this);
        loadPageData(url);
        // Kept hidden until onPageProcessed or the delayed check in onPageFinishedExtra reveals
        // it.
        webView.setVisibility(View.INVISIBLE);
        loadingBar = (LoadingProgressBar) findViewById(R.id.pb_loading);
        loadingBar.start();

        // Sliding is enabled only when the base class has provided a sliding layout.
        if (slidingLayout != null) {
            slidingLayout.setSlideEnable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * owner records which activity made the request, because EventBus delivers each post to every
     * registered instance.
     */
    private class PageData {
        final ToutiaoNormalWebActivity owner = ToutiaoNormalWebActivity.this;
        String url;
        String data;
    }

    /**
     * onConnected stores the connected URL before the response arrives. handleData then passes the
     * body to the base onResponse, fills in the data and posts the PageData.
     */
    private void loadPageData(final String url) {
        new BaseRequest(url, new com.evrovan.request.callback.StringCallback() {
            PageData pageData = new PageData();

            @Override
            public void onResponse(Object rawData, int requestId) {
                String str = (String) rawData;
                handleData(str, requestId);
            }

            @Override
            public void onConnected(String reqUrl) {
                super.onConnected(reqUrl);
                pageData.url = reqUrl;
            }

            public void handleData(String dataString, int requestId) {
                super.onResponse(dataString, requestId);

                pageData.data = dataString;

                EventBus.getDefault().post(pageData);
            }
        }).sendAsyncAuto();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageDataLoaded(PageData pageData) {
        // Events from another open instance's request are ignored.
        if (pageData.owner != this) {
            return;
        }
        // The request URL is used as the base both for parsing and for loadDataWithBaseURL, so
        // relative links and resources resolve against the real page address.
        Document doc = Jsoup.parse(pageData.data, pageData.url);

        Element script = doc.createElement("script");
        script.attr("type", "text/javascript");
        // The script runs its handler 50 ms after the latest DOM change, using a debounced timer.
        // The timer is driven by a MutationObserver, or by a 100 ms interval where none exists.
        // The first run sends domProcessed to App. Tab changes send a pingback message, but only
        // after a first tab has been recorded.
        script.appendChild(new DataNode(injectedScript, pageData.url));

        doc.body().appendChild(script);

        String html = doc.toString();

        webView.loadDataWithBaseURL(pageData.url, html, "text/html", "utf-8", null);
    }

    /**
     * An empty marker; receiving it only triggers the reveal in onPageProcessed.
     */
    public static class PageProcessedEvent {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageProcessed(PageProcessedEvent event) {
        // The visibility check makes this handler and the delayed check in onPageFinishedExtra
        // safe to run in either order. Whichever fires first shows the page and cancels the
        // loading bar, and the other does nothing.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            loadingBar.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPageFinishedExtra() {
        super.onPageFinishedExtra();
        // This is a fallback reveal 500 ms after each finished page, in case the processed event
        // never arrives, for example when the script's App call throws.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                    loadingBar.cancel();
                }
            }
        }, 500);
    }
}
