package com.evrovan.toptennews.start;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.comment.CyanCommentService;
import com.evrovan.toptennews.stub.NewsServer;
import com.sohu.cyan.stub.CommentServer;

import java.io.IOException;

/**
 * The host's side of the servers for a run: starts the replacement news server on localhost,
 * points DomainConfig at it through its server override and sends the hosts the code writes out
 * in full (the config host) to it as the run's HTTP proxy.
 */
public class AppServers {
    public NewsServer news;
    public CommentServer comments;

    public void start() throws IOException {
        news = NewsServer.withProjectData().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(news.port()));
        DomainConfig.applyServerConfig(news.serverConfig());
        comments = new CommentServer().start();
        CyanCommentService.setServiceUrl(comments.url());
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        news.stop();
        comments.stop();
    }
}
