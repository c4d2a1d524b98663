/*
 * Static front end for comment and login work. A single comment service, built lazily by
 * ensureService, receives most calls, which are forwarded with their callbacks. Login goes through
 * the passport singleton and, on success, is synced or bound to that service. Two locked id sets
 * record comments with a pending digg toggle and the ids of comments posted through submitReply.
 * All of this state is static and shared by every caller, so release affects them all, and the
 * next call that reaches ensureService builds a new service.
 */
package com.evrovan.toptennews.comment;

import android.app.Activity;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.comment.CommentList.CommentInfo;
import com.evrovan.toptennews.comment.CommentLoginHelper.CommentException;
import com.evrovan.toptennews.comment.CommentLoginHelper.LoginCallback2;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.net.comment.CommentListHandler;
import com.evrovan.toptennews.net.comment.ToutiaoCommentRequest;
import com.evrovan.toptennews.passport.LoginCallback;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.stats.PbiReporter;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialLoginLauncher {

    /**
     * Null until initService succeeds and again after release; the methods that test it do nothing
     * without it.
     */
    private static CommentLoginHelper cyanService;
    private static Set<Long> pendingIds;
    private static Set<Long> loadedIds;

    public static int loadCount;
    /**
     * True from the start of loginThenRun until its result arrives; volatile, so a write from a
     * result callback is visible to other threads.
     */
    private static volatile boolean loggingIn;
    private static volatile LoginCallback loginCallback;

    /**
     * Builds the comment service and, if UserDataManager reports saved login state, starts an
     * automatic login.
     */
    public static void initService(final Activity a) {
        try {
            // A failed init is swallowed and leaves the service null, which also skips the
            // automatic login below.
            SocialLoginLauncher.cyanService = CyanCommentService.init(a);
        } catch (final CommentException ex5) {}
        if (SocialLoginLauncher.cyanService != null && !UserDataManager.isEmpty()) {
            requestLogin(a);
        }
    }

    public static void ensureService(final Activity a) {
        if (SocialLoginLauncher.cyanService == null) {
            initService(a);
        }
    }

    /**
     * Always false here, so only the passport's own block check gates requestLogin.
     */
    public static boolean isLoginBlocked() {
        return false;
    }

    /**
     * True while a comment service exists, i.e. after initService and until release.
     */
    public static boolean isActive() {
        return SocialLoginLauncher.cyanService != null;
    }

    /**
     * Drops the comment service and its signed-in user; the next call builds a new one.
     */
    public static void release() {
        SocialLoginLauncher.cyanService = null;
        SocialLoginLauncher.loggingIn = false;
    }

    /**
     * The listener told the outcome of each silent login started by requestLogin; null for none.
     */
    public static void setCallback(final LoginCallback callback) {
        SocialLoginLauncher.loginCallback = callback;
    }

    /**
     * Depends only on the passport user, not on the comment service.
     */
    public static boolean isLoggedIn() {
        return SogouPassport.getInstance().getUserInfo() != null;
    }

    public static void submitComment(final Activity a, final String sid, final String url, final String title, final int type, final int mode,
                                     final CommentLoginHelper.ReplyListCallback callback) {
        // Builds the service first if needed, then forwards everything unchanged.
        ensureService(a);
        SocialLoginLauncher.cyanService.reportComment(sid, url, title, type, mode, callback);
    }

    public static void requestLogin(final Activity a) {
        if (!isLoginBlocked()) {
            if (!SogouPassport.getInstance().isLoginBlocked()) {
                ensureService(a);
                // On success, comments are synced without a callback, and then the registered
                // listener, if any, hears the result.
                SogouPassport.getInstance().autoLogin(a, new LoginCallback() {
                    @Override
                    public void onLoginResult(final boolean success, final PassportUser user, final int errorCode, final String errorMsg) {
                        if (success) {
                            syncComments(null);
                        }
                        // The volatile field is read once, so the null check and the call see the
                        // same listener.
                        LoginCallback listener = SocialLoginLauncher.loginCallback;
                        if (listener != null) {
                            listener.onLoginResult(success, user, errorCode, errorMsg);
                        }
                    }
                });
            }
        }
    }

    public static void loginThenRun(final LoginPlatform platform, final Activity activity, final int mode, final CommentLoginHelper.LoginCallback callback) {
        if (isLoginBlocked()) {
            return;
        }
        ensureService(activity);
        // Set before the passport login starts and cleared on every result path, success or
        // failure.
        SocialLoginLauncher.loggingIn = true;
        SogouPassport.getInstance().login2(platform, activity, new LoginCallback() {
            @Override
            public void onLoginResult(final boolean success, final PassportUser user, final int errorCode, final String errorMsg) {
                if (success) {
                    // A passport success counts only once the comment service accepts the user.
                    SocialLoginLauncher.cyanService.bindPassportUser(user, new CommentLoginHelper.LoginCallback() {
                        @Override
                        public void onPassportResult(final PassportUser user, final String errorMsg, final int errorCode) {
                            SocialLoginLauncher.loggingIn = false;
                            // If binding fails, the passport session is logged out too, so the app
                            // does not stay signed in on one side only; the result is reported as
                            // e_cy.
                            if (user == null) {
                                PbiReporter.pingLogAction(PbiReporter.LoginAction.LoginResult, "e_cy");
                                SogouPassport.getInstance().logout();
                            } else {
                                PbiReporter.pingLogAction(PbiReporter.LoginAction.LoginResult, "succ");
                            }
                            callback.onPassportResult(user, errorMsg, errorCode);
                        }
                    });
                } else {
                    SocialLoginLauncher.loggingIn = false;
                    // Cancellation and other passport failures are reported with different tags,
                    // e_uc and e_pp, and the caller receives a null user either way.
                    if (errorCode == PassportConstant.ERR_CODE_LOGIN_CANCEL) {
                        PbiReporter.pingLogAction(PbiReporter.LoginAction.LoginResult, "e_uc");
                    } else {
                        PbiReporter.pingLogAction(PbiReporter.LoginAction.LoginResult, "e_pp");
                    }
                    callback.onPassportResult(null, errorMsg, errorCode);
                }
            }
        });
    }

    public static void syncComments(final CommentLoginHelper.CyanCallback callback) {
        if (SocialLoginLauncher.cyanService != null) {
            // Wraps the callback so that a null one is allowed; with no service nothing runs and
            // no callback fires.
            SocialLoginLauncher.cyanService.syncWithCyan(new CommentLoginHelper.CyanCallback() {
                @Override
                public void success() {
                    if (callback != null) {
                        callback.success();
                    }
                }

                @Override
                public void error(final CyanException ex) {
                    if (callback != null) {
                        callback.error(ex);
                    }
                }
            });
        }
    }

    public static void flushComments() {
        if (SocialLoginLauncher.cyanService != null) {
            // Does nothing when no service exists.
            SocialLoginLauncher.cyanService.isCommentEnabled();
        }
    }

    public static void submitReply(final Activity a, final String sid, final String url, final String title, final long pid, final String userName, final float score,
                                   final String content, final CommentLoginHelper.VoteCallback voteCallback, final NewsItem item) {
        ensureService(a);
        // A null or empty sid fails at once: the vote callback gets the parent id and -1, and
        // nothing is reported or posted.
        if (sid == null || sid.isEmpty()) {
            voteCallback.onVote(pid, -1L);
            return;
        }
        PbiReporter.pingCompleteComment(title, Long.valueOf(pid).toString(), item);
        SocialLoginLauncher.cyanService.postComment(a, sid, title, pid, userName, score, content, new CommentLoginHelper.VoteCallback() {
            @Override
            public void onVote(final long cid, final long pos) {
                // A positive comment id is recorded so that isLoaded can recognise the new
                // comment; the caller always gets pid, not the new id, together with the returned
                // position.
                if (cid > 0L) {
                    markLoaded(cid);
                }
                voteCallback.onVote(pid, pos);
            }
        });
    }

    public static void fetchComments(final Activity a, final String sid, final int page, final int pageSize, final int orderBy, final int sortByHot, final CommentLoginHelper.CommentListCallback callback) {
        ensureService(a);
        SocialLoginLauncher.cyanService.loadCommentList(sid, page, pageSize, orderBy, sortByHot, callback);
    }

    public static void fetchToutiaoComments(final Activity a, final String sid, final long uid, final long gid, final int pageIndex,
                                            final int pageSize, final int page, final int orderBy, final int sortByHot, final CommentLoginHelper.CommentListCallback callback) {
        // pageIndex becomes the request's count and page its offset, on tab 0; the handler carries
        // sid back with the list.
        new ToutiaoCommentRequest.Builder(a).setIds(uid, gid).setCount(pageIndex).setOffset(page).setTabIndex(0).setCallback(new CommentListHandler(callback, sid)).build().sendAsyncAuto();
    }

    public static void toggleDigg(final Activity a, final String topicId, final CommentInfo comment, final LoginCallback2 callback) {
        final long id = comment.getId();
        ensureService(a);
        // The pending set works as a toggle. A second call for the same id clears the mark and
        // reports true at once without contacting the service; the first call marks the id and
        // asks the service, forwarding its answer with the original activity.
        if (isPending(id)) {
            removePending(id);
            callback.onLoginResult(a, true);
        } else {
            addPending(id);
            SocialLoginLauncher.cyanService.requestLogin(a, topicId, id, new LoginCallback2() {
                @Override
                public void onLoginResult(final Activity activity, final boolean isLoaded) {
                    callback.onLoginResult(a, isLoaded);
                }
            });
        }
    }

    public static void fetchList(final Activity a, final int page, final int pageSize, final CommentLoginHelper.CommentListCallback callback) {
        ensureService(a);
        SocialLoginLauncher.cyanService.loadArticleComments(a, page, pageSize, callback);
    }

    public static void fetchReplies(final Activity a, final String sid, final long pid, final int page, final int pageSize, final CommentLoginHelper.CommentListCallback callback) {
        ensureService(a);
        SocialLoginLauncher.cyanService.loadReplies(sid, pid, page, pageSize, callback);
    }

    private static void removePending(final long id) {
        // Each set is locked on itself; both are created once in the static block and never
        // reassigned, so every caller locks the same object.
        synchronized (SocialLoginLauncher.pendingIds) {
            SocialLoginLauncher.pendingIds.remove(id);
        }
    }

    private static void addPending(final long id) {
        synchronized (SocialLoginLauncher.pendingIds) {
            SocialLoginLauncher.pendingIds.add(id);
        }
    }

    public static boolean isPending(final long id) {
        synchronized (SocialLoginLauncher.pendingIds) {
            return SocialLoginLauncher.pendingIds.contains(id);
        }
    }

    public static void markLoaded(final long id) {
        synchronized (SocialLoginLauncher.loadedIds) {
            SocialLoginLauncher.loadedIds.add(id);
        }
    }

    public static boolean isLoaded(final long id) {
        synchronized (SocialLoginLauncher.loadedIds) {
            return SocialLoginLauncher.loadedIds.contains(id);
        }
    }

    public static List<CommentCount> fetchCounts(final String[] sids) {
        // The field is read once so a concurrent release cannot null it between the check and the
        // call; with no service the result is an empty immutable list.
        final CommentLoginHelper service = SocialLoginLauncher.cyanService;
        if (service == null) {
            return Collections.emptyList();
        }
        return service.fetchByIds(sids);
    }

    static {
        // The sets start empty, and no service exists until initService or ensureService runs.
        SocialLoginLauncher.cyanService = null;
        SocialLoginLauncher.loggingIn = false;
        SocialLoginLauncher.pendingIds = new HashSet<Long>();
        SocialLoginLauncher.loadedIds = new HashSet<Long>();
        SocialLoginLauncher.loadCount = 0;
    }
}
