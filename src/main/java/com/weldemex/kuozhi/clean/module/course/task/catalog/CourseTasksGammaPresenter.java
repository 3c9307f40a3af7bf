/*
 * Turns a course's nested catalog (sections, optional units, lessons and their tasks) into an
 * ordered section-to-rows map for a list view. For users who have joined, it also fetches learning
 * progress to mark and scroll to the next task. subscribe() uses the task items passed to the
 * constructor when there are any; otherwise it fetches the tree from the course service, and for
 * joined users it combines that tree with progress. convert() and its helpers flatten each
 * section's children into task rows. saveCourseCacheData() stores the items only when the user has
 * joined.
 */
package com.weldemex.kuozhi.clean.module.course.task.catalog;

import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseLearningProgress;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.biz.service.course.CourseService;
import com.weldemex.kuozhi.clean.biz.service.course.CourseServiceImpl;
import com.weldemex.kuozhi.clean.module.course.task.catalog.bean.CourseItemType;
import com.weldemex.kuozhi.module.user.service.IUserService;
import com.weldemex.kuozhi.module.user.service.UserServiceImpl;
import com.weldemex.kuozhi.ui.app.WeldemexApp;
import com.weldemex.kuozhi.ui.base.BaseRecyclePresenter;
import com.weldemex.kuozhi.util.SharedPrefsHelper;
import com.weldemex.kuozhi.util.http.SubscriberProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 课程计划
 */
public class CourseTasksGammaPresenter extends BaseRecyclePresenter implements CourseTasksGammaContract.Presenter {
    private CourseTasksGammaContract.View mView;
    private CourseService mCourseService = new CourseServiceImpl();
    private IUserService mUserService = new UserServiceImpl();
    private int mCourseProjectId;
    /**
     * When true, subscribe() also loads learning progress and the task items are written to the
     * shared-prefs cache.
     */
    private boolean isJoin;

    /**
     * When non-null, subscribe() renders these items directly and never subscribes to the network
     * tree request.
     */
    private List<CourseItemBean> mTaskItems;

    public CourseTasksGammaPresenter(CourseTasksGammaContract.View view,
                                     int courseProjectId,
                                     boolean isJoin,
                                     List<CourseItemBean> taskItems) {
        mView = view;
        mCourseProjectId = courseProjectId;
        this.isJoin = isJoin;
        mTaskItems = taskItems;
    }

    @Override
    public void setCourseProject(int courseProjectId) {
        mCourseProjectId = courseProjectId;
    }

    @Override
    public void subscribe() {
        // The flatMap shows and caches the tasks only when no preset items exist, then passes the
        // converted map on so combineLatest can feed it to setProgressView.
        Observable<Map<CourseItemBean, List<CourseItemBean>>> courseTaskItemObservable = mCourseService.getCourseItemWithLessons(mCourseProjectId, "tree", WeldemexApp.app.token)
                .flatMap(courseItemBeanList -> {
                    Map<CourseItemBean, List<CourseItemBean>> map = convert(courseItemBeanList);
                    if (mTaskItems == null) {
                        mView.showCourseTasks(map, isJoin);
                        saveCourseCacheData(courseItemBeanList);
                    }
                    return Observable.just(map);
                });
        Observable<CourseLearningProgress> progressObservable = mUserService.getMyCourseLearningProgress(mCourseProjectId, WeldemexApp.app.token);

        // Preset branch: the view is filled at once from local data, and progress is requested
        // afterwards only for joined users.
        if (mTaskItems != null) {
            Map<CourseItemBean, List<CourseItemBean>> map = convert(mTaskItems);
            mView.showCourseTasks(map, isJoin);
            if (isJoin) {
                progressObservable.subscribe(new SubscriberProcessor<CourseLearningProgress>() {
                    @Override
                    public void onNext(CourseLearningProgress courseLearningProgress) {
                        super.onNext(courseLearningProgress);
                        setProgressView(map, courseLearningProgress);
                    }
                });
            }
            saveCourseCacheData(mTaskItems);
            return;
        }

        if (isJoin) {
            // combineLatest calls the combiner only after both the tree and the progress have
            // emitted, so setProgressView always gets a converted map. The combiner returns null
            // because only its side effects on the view matter.
            Observable.combineLatest(courseTaskItemObservable, progressObservable, (taskItems, progress) -> {
                setProgressView(taskItems, progress);
                return null;
            }).subscribe(new SubscriberProcessor<>());
            return;
        }

        // A user who has not joined gets only the task list; the flatMap shows it, and
        // saveCourseCacheData does nothing because isJoin is false.
        courseTaskItemObservable.subscribe(new SubscriberProcessor<>());
    }

    /**
     * Finds the section holding progress.nextTask by walking sections in map order; sectionIndex
     * counts the sections passed before the match. For example, with sections A [1, 2] and B [3]
     * and next task 3, the index is 1. An id that is not present leaves the index at the section
     * count (2). A null nextTask or an id of 0 skips the search and leaves the index at 0.
     */
    private void setProgressView(Map<CourseItemBean, List<CourseItemBean>> taskItems, CourseLearningProgress progress) {
        CourseItemBean courseItemBean = null;
        int sectionIndex = 0;
        if (progress.nextTask != null && progress.nextTask.id != 0) {
            for (Map.Entry<CourseItemBean, List<CourseItemBean>> entry : taskItems.entrySet()) {
                for (CourseItemBean itemBean : entry.getValue()) {
                    if (itemBean.task != null && itemBean.task.id == progress.nextTask.id) {
                        courseItemBean = itemBean;
                        break;
                    }
                }
                if (courseItemBean != null) {
                    break;
                }
                ++sectionIndex;
            }
        }
        // The second argument is whether the next task was found among the catalog rows.
        mView.showNextTaskOnCover(progress.nextTask, courseItemBean != null);
        mView.showLearnProgress(progress);
        mView.setTaskLocation(sectionIndex, progress.nextTask);
    }

    /**
     * Same section search as setProgressView but without its guard, so nextTask must be non-null.
     * A task that is not found yields the total number of sections.
     */
    @Override
    public void getNextTaskLocation(Map<CourseItemBean, List<CourseItemBean>> map, CourseTaskBean nextTask) {
        int sectionIndex = 0;
        CourseItemBean courseItemBean = null;
        for (Map.Entry<CourseItemBean, List<CourseItemBean>> entry : map.entrySet()) {
            for (CourseItemBean itemBean : entry.getValue()) {
                if (itemBean.task != null && itemBean.task.id == nextTask.id) {
                    courseItemBean = itemBean;
                    break;
                }
            }
            if (courseItemBean != null) {
                break;
            }
            ++sectionIndex;
        }
        mView.setTaskLocation(sectionIndex, nextTask);
    }

    @Override
    public void updateCourseTaskItemWithLessonStatus() {
        // Refreshes only the task rows, for example after lesson status changes. The subscription
        // is tracked in mSubscriptions, and the result is neither cached nor combined with
        // progress.
        mCourseService.getCourseItemWithLessons(mCourseProjectId, "tree", WeldemexApp.app.token)
                .subscribe(new SubscriberProcessor<List<CourseItemBean>>(mSubscriptions) {
                    @Override
                    public void onNext(List<CourseItemBean> courseItemBeanList) {
                        mView.showCourseTasks(convert(courseItemBeanList), isJoin);
                    }
                });
    }

    @Override
    public void updateCourseProgress() {
        // Refreshes only the progress display; the task location is not recomputed.
        mUserService.getMyCourseLearningProgress(mCourseProjectId, WeldemexApp.app.token)
                .subscribe(new SubscriberProcessor<CourseLearningProgress>(mSubscriptions) {
                    @Override
                    public void onNext(CourseLearningProgress courseLearningProgress) {
                        mView.showLearnProgress(courseLearningProgress);
                    }
                });
    }

    /**
     * 转换为Adapter数据
     */
    private Map<CourseItemBean, List<CourseItemBean>> convert(List<CourseItemBean> items) {
        // LinkedHashMap keeps the server's section order, which the index counting in
        // setProgressView and getNextTaskLocation depends on.
        Map<CourseItemBean, List<CourseItemBean>> sectionItems = new LinkedHashMap<>();
        if (items == null || items.size() == 0) {
            return sectionItems;
        }

        // A single top-level item with isExist 0 acts only as a wrapper. Its children are the real
        // sections, and their children are lessons with no unit level. In every other case each
        // top-level item is a section whose children are units.
        if (items.size() == 1 && items.get(0).isExist == 0) {
            for (CourseItemBean courseItemBean : items.get(0).children) {
                sectionItems.put(courseItemBean, sortAdapterItems(courseItemBean.children));
            }
            return sectionItems;
        }

        for (CourseItemBean courseItemBean : items) {
            sectionItems.put(courseItemBean, sortAdapterItemsWithUnit(courseItemBean.children));
        }
        return sectionItems;
    }

    //有单元结构的数据的排序
    private List<CourseItemBean> sortAdapterItemsWithUnit(List<CourseItemBean> childUnit) {
        List<CourseItemBean> sections = new ArrayList<>();
        for (CourseItemBean unitItem : childUnit) {
            // A unit becomes a row of its own only when isExist is 1; the task rows of its lessons
            // follow it either way.
            if (unitItem.isExist == 1) {
                sections.add(unitItem);
            }
            for (CourseItemBean lessonItemBean : unitItem.children) {
                sections.addAll(getSortedTasks(lessonItemBean.tasks, lessonItemBean.number));
            }
        }
        return sections;
    }

    //没有单元结构的数据的排序
    private List<CourseItemBean> sortAdapterItems(List<CourseItemBean> courseTaskSourceList) {
        List<CourseItemBean> sections = new ArrayList<>();
        for (CourseItemBean lessonItemBean : courseTaskSourceList) {
            sections.addAll(getSortedTasks(lessonItemBean.tasks, lessonItemBean.number));
        }
        return sections;
    }

    // A leading "preparation" task is placed after the task that follows it
    private List<CourseItemBean> getSortedTasks(List<CourseTaskBean> taskBeans, int number) {
        List<CourseItemBean> courseTaskList = new ArrayList<>();
        int startIndex = 0;
        // taskBeans must hold at least one task, because element 0 is read first. A leading
        // preparation task swaps with the next one: tasks [P(preparation), V, Q] produce rows V,
        // P, Q. A lone preparation task is not swapped.
        if ("preparation".equals(taskBeans.get(0).mode) && taskBeans.size() > 1) {
            courseTaskList.add(CourseItemBean.convert(taskBeans.get(1), number, CourseItemType.LESSON.toString()));
            courseTaskList.add(CourseItemBean.convert(taskBeans.get(0), number, CourseItemType.LESSON.toString()));
            startIndex = 2;
        }
        for (int index = startIndex; index < taskBeans.size(); ++index) {
            // Only reachable when no swap happened. A null mode on the first task is set to the
            // lesson type on the source bean itself, before it is converted.
            if (index == 0 && taskBeans.get(index).mode == null) {
                taskBeans.get(index).mode = CourseItemType.LESSON.toString();
            }
            courseTaskList.add(CourseItemBean.convert(taskBeans.get(index), number, CourseItemType.LESSON.toString()));
        }

        return courseTaskList;
    }

    /**
     * Only joined users get their course items written to shared preferences, keyed by the course
     * project id.
     */
    private void saveCourseCacheData(List<CourseItemBean> courseTasks) {
        if (isJoin) {
            SharedPrefsHelper.saveCourseCacheData(mCourseProjectId, courseTasks);
        }
    }
}
