/*
 * Shows a course's catalog as an expandable list of sections and rows, with a next-task line and a
 * progress line, and forwards task clicks to LessonLearnTaskHelper. The View methods receive the
 * sections, next task, progress and task position, and presenter.subscribe is called in onStart.
 * The fragment keeps the last sections map, a parallel row list for click lookups and the next
 * task. EventBus messages of types 49 and 4 trigger refreshes, BACK_STUDY triggers locating the
 * next task, and showNextTaskOnCover posts SHOW_BACK_STUDY for the host activity.
 */
package com.weldemex.kuozhi.clean.module.course.task.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseItemBean;
import com.weldemex.kuozhi.clean.bean.CourseLearningProgress;
import com.weldemex.kuozhi.clean.bean.CourseTaskBean;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.utils.LessonLearnTaskHelper;
import com.weldemex.kuozhi.ui.base.clean.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CourseTasksGammaFragment extends BaseFragment implements CourseTasksGammaContract.View {
    /**
     * A single map key is used for both group and child rows, matching the from array handed to
     * the adapter.
     */
    private static final String TITLE = "title";

    private CourseTasksGammaContract.Presenter mPresenter;
    private LessonLearnTaskHelper mLessonLearnTaskHelper;
    private int mCourseId;
    private Map<CourseItemBean, List<CourseItemBean>> mSections;
    /**
     * Holds the rows of each section in the same order as the adapter's groups, so a click's group
     * and child positions index straight into it.
     */
    private List<List<CourseItemBean>> mRows;
    /**
     * Last next task received; onBackStudy needs it to be non-null.
     */
    private CourseTaskBean mNextTask;
    private TextView mNextTaskView;
    private TextView mProgressView;
    private ExpandableListView mCatalog;

    /**
     * isJoin is stored in the arguments and read again later by onReceiveMessage, not only by the
     * presenter.
     */
    public static CourseTasksGammaFragment newInstance(int courseId, boolean isJoin) {
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putBoolean("isJoin", isJoin);
        CourseTasksGammaFragment fragment = new CourseTasksGammaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter exists before registering, which hands on a sticky event at once.
        mCourseId = requireArguments().getInt("courseId");
        mPresenter = new CourseTasksGammaPresenter(this, mCourseId, requireArguments().getBoolean("isJoin"), null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_tasks, container, false);
        mNextTaskView = view.findViewById(R.id.tv_next_task);
        mProgressView = view.findViewById(R.id.tv_progress);
        mCatalog = view.findViewById(R.id.elv_catalog);
        // Returning true marks the click as handled.
        mCatalog.setOnChildClickListener((parent, v, section, row, id) -> {
            CourseItemBean item = mRows.get(section).get(row);
            // Rows without a task are ignored when clicked.
            if (item.task != null) {
                mLessonLearnTaskHelper.toLearnTask(mCourseId, item.task.id);
            }
            return true;
        });
        // Built after the listener is set, but before any click can happen, because the view has
        // not been shown yet.
        mLessonLearnTaskHelper = new LessonLearnTaskHelper.Builder(requireActivity())
                .setCourseMode(LessonLearnTaskHelper.CourseMode.normal)
                .build();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen asks the presenter again.
        mPresenter.subscribe();
    }

    @Override
    public void showCourseTasks(Map<CourseItemBean, List<CourseItemBean>> sections, boolean isJoin) {
        mSections = sections;
        // values and keySet of the same map iterate in the same order, so mRows.get(i) matches
        // group i. Example: sections {A:[a1,a2], B:[b1]} gives groups A and B and mRows
        // [[a1,a2],[b1]].
        mRows = new ArrayList<>(sections.values());
        List<Map<String, String>> sectionTitles = new ArrayList<>();
        List<List<Map<String, String>>> rowTitles = new ArrayList<>();
        for (CourseItemBean section : sections.keySet()) {
            sectionTitles.add(Collections.singletonMap(TITLE, section.title));
            List<Map<String, String>> rows = new ArrayList<>();
            // Each row shows only its title.
            sections.get(section).forEach(row -> rows.add(Collections.singletonMap(TITLE, row.title)));
            rowTitles.add(rows);
        }
        String[] from = {TITLE};
        int[] to = {android.R.id.text1};
        // Each call installs a new adapter built from this map.
        mCatalog.setAdapter(new SimpleExpandableListAdapter(getContext(),
                sectionTitles, android.R.layout.simple_expandable_list_item_1, from, to,
                rowTitles, android.R.layout.simple_list_item_1, from, to));
    }

    @Override
    public void showNextTaskOnCover(CourseTaskBean nextTask, boolean isShow) {
        mNextTask = nextTask;
        // A null task clears the text instead of formatting a title.
        mNextTaskView.setText(nextTask == null ? "" : getString(R.string.next_task, nextTask.title));
        if (isShow) {
            // Posted only when isShow is true, so the host activity shows its back-to-study bar
            // with this task.
            EventBus.getDefault().post(new MessageEvent<>(nextTask, MessageEvent.SHOW_BACK_STUDY));
        }
    }

    @Override
    public void showLearnProgress(CourseLearningProgress progress) {
        mProgressView.setText(getString(R.string.learn_progress, progress.progress));
    }

    @Override
    public void setTaskLocation(int sectionIndex, CourseTaskBean task) {
        // Indexes past the last section are ignored, and showCourseTasks must already have filled
        // mRows.
        if (sectionIndex < mRows.size()) {
            mCatalog.expandGroup(sectionIndex);
            mCatalog.setSelectedGroup(sectionIndex);
        }
    }

    @Subscribe(sticky = true)
    @Override
    public void onReceiveMessage(MessageEvent event) {
        // Because this subscriber is sticky, a type 49 event posted before registration still
        // refreshes progress, but only for joined users.
        if (event.getType() == 49 && requireArguments().getBoolean("isJoin")) {
            mPresenter.updateCourseProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishTask(MessageEvent event) {
        // Type 4 refreshes both the catalog status and the progress.
        if (event.getType() == 4) {
            mPresenter.updateCourseTaskItemWithLessonStatus();
            mPresenter.updateCourseProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackStudy(MessageEvent event) {
        // Both null checks stop the request until the catalog and the next task have arrived.
        if (event.getType() == MessageEvent.BACK_STUDY && mSections != null && mNextTask != null) {
            mPresenter.getNextTaskLocation(mSections, mNextTask);
        }
    }
}
