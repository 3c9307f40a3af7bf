/*
 * Turns a course id and task id into the screen that shows or plays that task. toLearnTask cancels
 * earlier requests and loads the course project and task into two shared fields. In normal mode it
 * uses two zipped requests; in open mode it uses one open-course request whose lesson field is the
 * task. handleTaskType then branches on the task's type string to a launcher, and many launchers
 * make further service calls tracked in mSubscriptions, wrapped by one shared loading dialog. The
 * helper observes the host activity's lifecycle and unsubscribes the tracked requests on
 * ON_DESTROY.
 */
package com.weldemex.kuozhi.clean.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.ToastUtils;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.bean.app.http.ErrorResult;
import com.weldemex.kuozhi.clean.bean.CourseMember;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.LessonItemBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.biz.service.course.CourseService;
import com.weldemex.kuozhi.clean.biz.service.course.CourseServiceImpl;
import com.weldemex.kuozhi.clean.biz.service.task.TaskService;
import com.weldemex.kuozhi.clean.biz.service.task.TaskServiceImpl;
import com.weldemex.kuozhi.clean.module.QA.course.TaskCourseQAActivity;
import com.weldemex.kuozhi.clean.module.course.dialog.TaskFinishDialog;
import com.weldemex.kuozhi.clean.module.course.task.audio.document.AudioDocumentActivity2;
import com.weldemex.kuozhi.clean.module.course.tasks.ppt.PPTLessonActivity;
import com.weldemex.kuozhi.clean.module.course.tasks.testpaper.TestpaperIntroActivity;
import com.weldemex.kuozhi.clean.module.course.tasks.webview.WebVideoLessonFragment;
import com.weldemex.kuozhi.clean.module.main.study.LessonVideoPlayerActivity;
import com.weldemex.kuozhi.clean.module.main.study.ReplayListFragment;
import com.weldemex.kuozhi.clean.utils.biz.LiveTaskLauncher;
import com.weldemex.kuozhi.clean.utils.biz.LiveTaskTimeOnPageHelper;
import com.weldemex.kuozhi.clean.utils.biz.TaskFinishActionHelper;
import com.weldemex.kuozhi.clean.utils.biz.TaskFinishHelper;
import com.weldemex.kuozhi.clean.widget.FragmentPageActivity;
import com.weldemex.kuozhi.clean.widget.LoadingDialog;
import com.weldemex.kuozhi.clean.widget.dialog.ESAlertDialog;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.util.core.CoreEngine;
import com.weldemex.kuozhi.util.http.SimpleSubscriber;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import utils.ClipboardUtils;
import utils.CollectionUtils;
import utils.GsonUtils;

public class LessonLearnTaskHelper implements LifecycleObserver {

    public static final String TAG = "LessonLearnTaskHelper";
    /**
     * Set only by the fetch step of toLearnTask and read by every launcher, so launcher methods
     * need a successful fetch first or they dereference null.
     */
    CourseProject mCourseProject;
    CourseTaskBean mCourseTaskBean;
    /**
     * Hosts every dialog and started screen, and is the lifecycle owner this helper observes.
     */
    final FragmentActivity mActivity;

    /**
     * Handed to each SimpleSubscriber and walked by unSubscription to cancel the requests it
     * holds.
     */
    protected List<Subscription> mSubscriptions = new ArrayList<>();
    /**
     * At most one loading dialog is held; showLoadingDialog replaces it and dismissLoadingDialog
     * clears it.
     */
    private LoadingDialog mLoadingDialog;
    private TaskService mTaskService = new TaskServiceImpl();
    private CourseService mCourseService = new CourseServiceImpl();

    /**
     * Picks authenticated endpoints when normal; any other value, including null from a Builder
     * without setCourseMode, takes the open-course branches.
     */
    private CourseMode mCourseMode;

    /**
     * Registering as a lifecycle observer here is what makes destroy run when the activity is
     * destroyed.
     */
    private LessonLearnTaskHelper(Builder builder) {
        mActivity = builder.mActivity;
        mCourseMode = builder.mCourseMode;
        addLifecycleObserver();
    }

    private void addLifecycleObserver() {
        mActivity.getLifecycle().addObserver(this);
    }

    /**
     * Unsubscribing first stops a slow response for a previous task from opening a screen after a
     * newer request has started.
     */
    public void toLearnTask(int courseId, int taskId) {
        Log.d(TAG, "courseId: " + courseId + ",taskId: " + taskId);
        unSubscription();
        if (mCourseMode == CourseMode.normal) {
            getNormalCourseProjectAndCourseTaskData(courseId, taskId);
        } else {
            getOpenCourseProjectAndCourseTaskData(courseId, taskId);
        }
    }

    /**
     * The task is not fetched on its own here: it is read from the open course's lesson field.
     */
    private void getOpenCourseProjectAndCourseTaskData(int courseId, int taskId) {
        mCourseService.getOpenCourse(courseId)
                .subscribe(new SimpleSubscriber<CourseProject>(mSubscriptions, true) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(CourseProject courseProject) {
                        mCourseProject = courseProject;
                        // The assignment inside the condition runs only when the project is
                        // non-null, so a null project leaves mCourseTaskBean holding whatever it
                        // held before.
                        if (mCourseProject == null ||
                                (mCourseTaskBean = courseProject.lesson) == null) {
                            ToastUtils.showShort("数据请求失败，请重试～");
                            return;
                        }
                        handleTaskType();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Both requests run in parallel on the io scheduler, and zip waits for one result from each.
     * The zip function stores the two results in the fields and returns whether both are present.
     * The dialog is shown before subscribing because this subscriber does not override onStart.
     */
    private void getNormalCourseProjectAndCourseTaskData(int courseId, int taskId) {
        showLoadingDialog();
        Observable.zip(mCourseService.getCourseProject(courseId, WeldemexApp.app.token).subscribeOn(Schedulers.io()),
                mCourseService.getCourseTask(courseId, taskId, WeldemexApp.app.token).subscribeOn(Schedulers.io()), new Func2<CourseProject, CourseTaskBean, Boolean>() {
                    @Override
                    public Boolean call(CourseProject courseProject, CourseTaskBean courseTaskBean) {
                        mCourseProject = courseProject;
                        mCourseTaskBean = courseTaskBean;
                        return mCourseProject != null && mCourseTaskBean != null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>(mSubscriptions, true) {
                    @Override
                    public void onNext(Boolean result) {
                        if (!result) {
                            ToastUtils.showShort("数据请求失败，请重试～");
                            return;
                        }
                        handleTaskType();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Switching on a null type string throws NullPointerException. For example, "text" and "doc"
     * both open the lesson plugin with member state true. "flash", "download" and any unknown type
     * all reach showNoSupportNotice.
     */
    private void handleTaskType() {
        switch (mCourseTaskBean.type) {
            case "live":
            case "liveOpen":
                handleLiveAction();
                break;
            case "video":
                playCloudVideo();
                break;
            case "audio":
                playAudio();
                break;
            case "text":
            case "doc":
                toLessonActivity(true);
                break;
            case "ppt":
                toPPTLessonActivity();
                break;
            case "testpaper":
                TestpaperIntroActivity.launch(mActivity, mCourseTaskBean, mCourseProject);
                break;
            case "homework":
                toHomeworkSummaryActivity();
                break;
            case "exercise":
                toExerciseSummaryActivity();
                break;
            case "discuss":
                TaskCourseQAActivity.launch(mActivity, mCourseTaskBean.id, mCourseProject.id, mCourseTaskBean, mCourseProject);
                break;
            case "download":
                toDownloadMaterial();
                break;
            case "flash":
                showNoSupportNotice();
                break;
            default:
                showNoSupportNotice();
        }
    }

    /**
     * The replay status picks the path. For "ungenerated", endTime is compared in seconds with the
     * current time, so endTime 1000 and now 1200 shows the ended toast. An endTime of 0 also
     * counts as ended. Any other replay status does nothing.
     */
    private void handleLiveAction() {
        if ("ungenerated".equals(mCourseTaskBean.getReplayStatus())) {
            long nowTime = System.currentTimeMillis() / 1000;
            if (mCourseTaskBean.endTime == 0 || mCourseTaskBean.endTime <= nowTime) {
                ToastUtils.showShort("直播已结束");
                return;
            }
            playLive();
            return;
        }

        if ("generated".equals(mCourseTaskBean.getReplayStatus())) {
            playLiveReplay();
            return;
        }

        if ("videoGenerated".equals(mCourseTaskBean.getReplayStatus())) {
            playCloudVideo();
            return;
        }
    }

    /**
     * Gets a live ticket, takes its "no" value as the ticket number, then polls that ticket's info
     * until it is complete. The completed info is then launched as a live (not replay) session.
     */
    private void playLive() {
        showLoadingDialog();
        getLiveTicketObservable()
                .flatMap(new Func1<JsonObject, Observable<String>>() {
                    @Override
                    public Observable<String> call(JsonObject object) {
                        // Reads the ticket number that the info endpoint needs.
                        return Observable.just(object.get("no").getAsString());
                    }
                })
                .flatMap(new Func1<String, Observable<JsonObject>>() {
                    // takeUntil still passes on the incomplete responses before the complete one;
                    // the filter after it drops them, so onNext receives only the first response
                    // carrying both "extra" and "user".
                    @Override
                    public Observable<JsonObject> call(String s) {
                        // poll the ticket info every 500 ms until it carries "extra" and "user"
                        return getLiveTicketInfoObservable(s)
                                .repeatWhen(observable -> observable.delay(500, TimeUnit.MILLISECONDS))
                                .takeUntil(object -> (object != null && object.get("extra") != null && object.get("user") != null))
                                .filter(object -> (object != null && object.get("extra") != null && object.get("user") != null));
                    }
                })
                .subscribe(new SimpleSubscriber<JsonObject>(mSubscriptions, true) {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // A server-flagged unsupported live shows a message instead of launching.
                        if (jsonObject.get("nonsupport") != null && jsonObject.get("nonsupport").getAsBoolean()) {
                            ToastUtils.showShort(R.string.live_task_unsupport);
                            return;
                        }

                        // replayState false tells the launched screen this ticket is a live
                        // session, not a replay.
                        jsonObject.addProperty("replayState", false);
                        launchLiveOrReplayTask(jsonObject);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Normal mode uses the token-authenticated ticket endpoint; open mode calls the open endpoint
     * with only the task id.
     */
    public Observable<JsonObject> getLiveTicketObservable() {
        Observable<JsonObject> observable;
        if (mCourseMode == CourseMode.normal) {
            observable = mTaskService.getLiveTicket(mCourseTaskBean.id, WeldemexApp.app.token);
        } else {
            observable = mTaskService.getOpenLiveTicket(mCourseTaskBean.id);
        }
        return observable;
    }

    /**
     * Same mode split as the ticket call, fetching the info for ticket number s.
     */
    public Observable<JsonObject> getLiveTicketInfoObservable(String s) {
        Observable<JsonObject> observable;
        if (mCourseMode == CourseMode.normal) {
            observable = mTaskService.getLiveTicketInfo(mCourseTaskBean.id, s, WeldemexApp.app.token);
        } else {
            observable = mTaskService.getOpenLiveTicketInfo(mCourseTaskBean.id, s);
        }
        return observable;
    }

    /**
     * The open-course replay endpoint takes the course id as well as the task id, so it reads
     * mCourseProject.
     */
    public Observable<JsonObject> getLiveReplayObservable() {
        Observable<JsonObject> observable;
        if (mCourseMode == CourseMode.normal) {
            observable = mTaskService.getLiveReplay(mCourseTaskBean.id, WeldemexApp.app.token);
        } else {
            observable = mTaskService.getOpenLiveReplay(mCourseProject.id, mCourseTaskBean.id);
        }
        return observable;
    }

    /**
     * Checks run in a fixed order: unsupported flag, then a server error message, then a
     * multi-replay "replays" array, and only then the single-replay launch.
     */
    private void playLiveReplay() {
        showLoadingDialog();
        getLiveReplayObservable().subscribe(new SimpleSubscriber<JsonObject>(mSubscriptions, true) {
            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject.get("nonsupport") != null && jsonObject.get("nonsupport").getAsBoolean()) {
                    ToastUtils.showShort(R.string.replay_task_unsupport);
                    return;
                }

                // An "error" field carries a text message for the user, so it is shown as is and
                // nothing launches.
                if (jsonObject.get("error") != null) {
                    ToastUtils.showShort(jsonObject.get("error").getAsString());
                    return;
                }
                if (jsonObject.has("replays")) {
                    toReplayListActivity(jsonObject);
                    return;
                }

                // replayState true marks the object as a replay for the launched screen.
                jsonObject.addProperty("replayState", true);
                launchLiveOrReplayTask(jsonObject);
            }

            @Override
            public void onError(ErrorResult.Error error) {
                super.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Parses the "replays" array into ticket objects and builds one title per ticket in the same
     * order. That order lets a picker position index straight into liveTickets.
     */
    private void toReplayListActivity(JsonObject resultObject) {
        List<JsonObject> liveTickets = GsonUtils
                .parseJson(
                        resultObject.get("replays").toString(),
                        new TypeToken<List<JsonObject>>() {
                        }
                );

        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < liveTickets.size(); i++) {
            JsonObject jsonObject = liveTickets.get(i);
            // An entry without a title gets a numbered label from its position plus one, so the
            // entry at index 1 is labelled with 2.
            if (jsonObject.has("title")) {
                titles.add(jsonObject.get("title").getAsString());
            } else {
                titles.add(String.format("回放录像%d", i + 1));
            }
            // Every replay ticket is marked as a replay before any of them can be launched.
            jsonObject.addProperty("replayState", true);
        }

        // An empty replay list returns without a message.
        if (CollectionUtils.isEmpty(titles)) {
            return;
        }

        // A single replay launches directly; two or more show a picker.
        if (titles.size() == 1) {
            launchLiveOrReplayTask(liveTickets.get(0));
            return;
        }

        ReplayListFragment.newInstance(titles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchLiveOrReplayTask(liveTickets.get(position));
            }
        }).show(mActivity.getSupportFragmentManager());
    }

    /**
     * Normal mode also creates a LiveTaskTimeOnPageHelper for the course and task before the live
     * or replay screen is launched.
     */
    public void launchLiveOrReplayTask(JsonObject object) {
        if (mCourseMode == CourseMode.normal) {
            LiveTaskTimeOnPageHelper.create(mCourseProject, mCourseTaskBean);
        }
        LiveTaskLauncher.build()
                .init(mActivity)
                .setCourseTask(mCourseTaskBean)
                .setLiveTick(object)
                .build()
                .launch();
    }

    /**
     * Normal mode fetches the full lesson item from the server. Open mode builds one locally from
     * the task fields already loaded, so it needs no extra request.
     */
    private void playCloudVideo() {
        if (mCourseMode == CourseMode.normal) {
            mTaskService.getTask(mCourseTaskBean.id, WeldemexApp.app.token)
                    .subscribe(new SimpleSubscriber<LessonItemBean>(mSubscriptions, true) {
                        @Override
                        public void onStart() {
                            // This override does not call super.onStart, unlike the other
                            // overrides in this subscriber.
                            showLoadingDialog();
                        }

                        @Override
                        public void onNext(LessonItemBean lessonItemBean) {
                            // A lesson item carrying an error is routed into onError with its
                            // message, so no player opens.
                            if (lessonItemBean.error != null) {
                                onError(new ErrorResult.Error(lessonItemBean.error.message));
                                return;
                            }
                            playVideo(lessonItemBean);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissLoadingDialog();
                        }
                    });
        } else {
            // Copies the media and progress fields that the video player reads from the
            // open-course task.
            LessonItemBean lessonItemBean = new LessonItemBean();
            lessonItemBean.courseId = mCourseProject.id;
            lessonItemBean.id = mCourseTaskBean.id;
            lessonItemBean.title = mCourseTaskBean.title;
            lessonItemBean.mediaSource = mCourseTaskBean.mediaSource;
            lessonItemBean.mediaId = mCourseTaskBean.getMediaId();
            lessonItemBean.replayStatus = mCourseTaskBean.getReplayStatus();
            lessonItemBean.setHeadLength(mCourseTaskBean.getHeadLength());
            lessonItemBean.mediaUri = mCourseTaskBean.mediaUri;
            lessonItemBean.mediaStorage = mCourseTaskBean.getMediaStorage();
            lessonItemBean.mediaConvertStatus = mCourseTaskBean.mediaConvertStatus;
            lessonItemBean.audioUri = mCourseTaskBean.audioUri;
            lessonItemBean.headUrl = mCourseTaskBean.headUrl;
            lessonItemBean.remainTime = mCourseTaskBean.remainTime;
            playVideo(lessonItemBean);
        }
    }

    /**
     * Picks a player from the media source. "self" opens the native player with the whole item.
     * Any other source with an empty mediaUri shows the unsupported notice, except "youku", which
     * still goes to the web page even with an empty URL. Every other case opens the web page with
     * mediaUri.
     */
    public void playVideo(LessonItemBean lessonItemBean) {
        if ("self".equals(lessonItemBean.mediaSource)) {
            loadVideoFragment(lessonItemBean);
        } else if (!"youku".equals(lessonItemBean.mediaSource) && TextUtils.isEmpty(lessonItemBean.mediaUri)) {
            showNoSupportNotice();
        } else {
            loadVideoFragment(lessonItemBean.mediaUri);
        }
    }

    /**
     * Opens the web video page for a URL. In normal mode it first asks whether the user is a
     * course member; onErrorReturn turns a failed lookup into an empty CourseMember, so isJoin
     * gives false and the page still opens. Open mode always passes is_member false.
     */
    private void loadVideoFragment(String url) {
        if (mCourseMode == CourseMode.normal) {
            mCourseService.getMyCourseMember(mCourseProject.id, WeldemexApp.app.token)
                    .onErrorReturn(throwable -> new CourseMember())
                    .subscribe(new SimpleSubscriber<CourseMember>(mSubscriptions) {
                        @Override
                        public void onStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onNext(CourseMember courseMember) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putBoolean("is_member", isJoin(courseMember));
                            bundle.putSerializable("course_task", mCourseTaskBean);
                            bundle.putSerializable("course_project", mCourseProject);
                            FragmentPageActivity.launch(mActivity, WebVideoLessonFragment.class.getName(), bundle);
                        }

                        @Override
                        public void onFinish() {
                            dismissLoadingDialog();
                        }
                    });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("is_member", false);
            bundle.putSerializable("course_task", mCourseTaskBean);
            bundle.putSerializable("course_project", mCourseProject);
            FragmentPageActivity.launch(mActivity, WebVideoLessonFragment.class.getName(), bundle);
        }
    }

    /**
     * Same membership step as the URL overload, then starts the native video player with the
     * lesson item and the member flag.
     */
    private void loadVideoFragment(LessonItemBean lessonItemBean) {
        if (mCourseMode == CourseMode.normal) {
            mCourseService.getMyCourseMember(mCourseProject.id, WeldemexApp.app.token)
                    .onErrorReturn(throwable -> new CourseMember())
                    .subscribe(new SimpleSubscriber<CourseMember>(mSubscriptions) {
                        @Override
                        public void onStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onNext(CourseMember courseMember) {
                            LessonVideoPlayerActivity.toActivity(mActivity, lessonItemBean, mCourseTaskBean, mCourseProject, isJoin(courseMember));
                        }

                        @Override
                        public void onFinish() {
                            dismissLoadingDialog();
                        }
                    });
        } else {
            LessonVideoPlayerActivity.toActivity(mActivity, lessonItemBean, mCourseTaskBean, mCourseProject, false);
        }
    }

    /**
     * The dialog is shown before subscribing because this subscriber does not override onStart;
     * the fetched item goes straight to the audio screen.
     */
    public void playAudio() {
        showLoadingDialog();
        mTaskService.getTask(mCourseTaskBean.id, WeldemexApp.app.token)
                .subscribe(new SimpleSubscriber<LessonItemBean>(mSubscriptions) {
                    @Override
                    public void onNext(LessonItemBean lessonItemBean) {
                        loadPlayAudioFragment(lessonItemBean);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * When remainTime is present it is parsed as an int, so it must hold a decimal integer string
     * or Integer.parseInt throws NumberFormatException.
     */
    private void loadPlayAudioFragment(LessonItemBean lessonItemBean) {
        if (lessonItemBean != null && lessonItemBean.remainTime != null) {
            AudioDocumentActivity2.launch(mActivity, lessonItemBean, mCourseTaskBean, mCourseProject, Integer.parseInt(lessonItemBean.remainTime));
        } else {
            AudioDocumentActivity2.launch(mActivity, lessonItemBean, mCourseTaskBean, mCourseProject);
        }
    }

    /**
     * Starts the "LessonActivity" plugin for result with request code 9, passing the task and
     * course both as ids and as serialized objects.
     */
    public void toLessonActivity(boolean isJoin) {
        Bundle bundle = new Bundle();
        bundle.putInt("lessonId", mCourseTaskBean.id);
        bundle.putInt("courseId", mCourseProject.id);
        bundle.putSerializable("course_task", mCourseTaskBean);
        bundle.putSerializable("course", mCourseProject);
        bundle.putBoolean("member_state", isJoin);
        CoreEngine.create(mActivity).runNormalPluginWithBundleForResult("LessonActivity", mActivity, bundle, 9);
    }

    /**
     * Looks up membership (a failure counts as not a member), then opens the PPT screen. The title
     * and URL list are added only when LessonDownloadSupport returns a non-empty list for this
     * task id.
     */
    public void toPPTLessonActivity() {
        mCourseService.getMyCourseMember(mCourseProject.id, WeldemexApp.app.token)
                .onErrorReturn(throwable -> new CourseMember())
                .subscribe(new SimpleSubscriber<CourseMember>(mSubscriptions) {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(CourseMember courseMember) {
                        Bundle bundle = new Bundle();

                        ArrayList<String> PPTUrls = LessonDownloadSupport.getPPTUrls(mCourseTaskBean.id);
                        if (PPTUrls != null && PPTUrls.size() > 0) {
                            bundle.putSerializable("task_title", mCourseTaskBean.title);
                            bundle.putStringArrayList("ppt_urls", PPTUrls);
                        }
                        bundle.putBoolean("is_member", isJoin(courseMember));
                        bundle.putSerializable("course_task", mCourseTaskBean);
                        bundle.putSerializable("course_project", mCourseProject);
                        Intent intent = new Intent();
                        intent.setClass(mActivity, PPTLessonActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * The homework screen is named by a class-name string inside this app's package, so it is
     * resolved only when the activity starts.
     */
    public void toHomeworkSummaryActivity() {
        mActivity.startActivity(new Intent()
                .setClassName(mActivity.getPackageName(), "com.weldemex.kuozhi.homework.module.homework.HomeworkSummaryActivity")
                .putExtra("mediaId", mCourseTaskBean.getMediaId())
                .putExtra("course_project", mCourseProject)
                .putExtra("course_task", mCourseTaskBean));
    }

    /**
     * Same class-name launch as the homework screen, for the exercise summary.
     */
    public void toExerciseSummaryActivity() {
        mActivity.startActivity(new Intent()
                .setClassName(mActivity.getPackageName(), "com.weldemex.kuozhi.homework.module.exercise.ExerciseSummaryActivity")
                .putExtra("mediaId", mCourseTaskBean.getMediaId())
                .putExtra("course_project", mCourseProject)
                .putExtra("course_task", mCourseTaskBean));
    }

    public void toDownloadMaterial() {
        showNoSupportNotice();
    }

    /**
     * Asks the user to confirm finishing a task whose message id is given. Confirming runs a
     * sticky finish through TaskFinishHelper. Its listener posts a MessageEvent with code 4 for
     * the task, and shows TaskFinishDialog only when the course's enableFinish is 0.
     */
    public void showNotSupportTaskDialog(int messageId) {
        ESAlertDialog.newInstance(
                null,
                mActivity.getString(messageId),
                mActivity.getString(R.string.task_finish_confirm),
                mActivity.getString(R.string.task_finish_cancel))
                .setConfirmListener(dialogFragment -> {
                    new TaskFinishHelper
                            .Builder()
                            .setCourseId(mCourseProject.id)
                            .setCourseTask(mCourseTaskBean)
                            .setEnableFinish(mCourseProject.enableFinish)
                            .setActionListener(new TaskFinishActionHelper() {
                                @Override
                                public void onShowFinishDialog(TaskEvent event) {
                                    EventBus.getDefault().post(new MessageEvent<>(mCourseTaskBean, 4));
                                    if (mCourseProject.enableFinish == 0) {
                                        TaskFinishDialog.newInstance(event, mCourseTaskBean, mCourseProject).show(mActivity.getSupportFragmentManager(), "mTaskFinishDialog");
                                    }
                                }
                            })
                            .build(mActivity)
                            .stickyFinish();
                    dialogFragment.dismiss();
                })
                .setCancelListener(DialogFragment::dismiss)
                .show(mActivity.getSupportFragmentManager(), "ESAlertDialog");
    }

    /**
     * A task with a courseUrl offers a dialog to copy the link; without one, only a short toast is
     * shown.
     */
    private void showNoSupportNotice() {
        if (!TextUtils.isEmpty(mCourseTaskBean.courseUrl)) {
            showNotSupportTaskToPcDialog();
        } else {
            ToastUtils.showShort(mActivity.getString(R.string.task_not_support));
        }
    }

    /**
     * The confirm button copies courseUrl to the clipboard; the empty cancel label is passed as
     * given.
     */
    public void showNotSupportTaskToPcDialog() {
        ESAlertDialog
                .newInstance(
                        "暂不支持",
                        String.format(mActivity.getString(R.string.task_not_support_to_pc), mCourseTaskBean.courseUrl),
                        "复制链接",
                        ""
                )
                .setConfirmListener(dialogFragment -> {
                    ClipboardUtils.copyText(mCourseTaskBean.courseUrl);
                    ToastUtils.showShort("复制成功");
                    dialogFragment.dismiss();
                })
                .setCancelListener(DialogFragment::dismiss)
                .show(mActivity.getSupportFragmentManager(), "ESAlertDialog");
    }

    /**
     * Dismissing first keeps a single loading dialog on screen even when calls overlap; the newest
     * one replaces the old.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        mLoadingDialog = LoadingDialog.newInstance();
        mLoadingDialog.show(mActivity.getSupportFragmentManager(), LoadingDialog.class.getSimpleName());
    }

    /**
     * Clearing the field after dismissing makes repeated calls harmless no-ops.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public boolean isJoin(CourseMember courseMember) {
        return (courseMember != null && courseMember.user != null);
    }

    /**
     * Unsubscribes each subscription held in the list, so pending responses no longer reach their
     * subscribers.
     */
    public void unSubscription() {
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
    }

    /**
     * normal uses token-authenticated course and task endpoints; open uses the open-course
     * endpoints, which take no token.
     */
    public enum CourseMode {
        normal,
        open
    }

    /**
     * Collects the host activity and the course mode; the mode stays null unless setCourseMode is
     * called.
     */
    public static final class Builder {
        private CourseMode mCourseMode;
        private FragmentActivity mActivity;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public Builder setCourseMode(CourseMode courseMode) {
            mCourseMode = courseMode;
            return this;
        }

        /**
         * Building registers the new helper on the activity's lifecycle, so each build adds one
         * more observer.
         */
        public LessonLearnTaskHelper build() {
            return new LessonLearnTaskHelper(this);
        }
    }

    /**
     * Runs on the activity's ON_DESTROY so requests still in flight do not start screens or touch
     * dialogs on a destroyed activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        unSubscription();
    }
}
