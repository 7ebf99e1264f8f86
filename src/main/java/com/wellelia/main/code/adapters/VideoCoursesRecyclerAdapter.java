/*
 * Shows an ordered list of video courses in a RecyclerView and numbers each course by its
 * position. addAll numbers the given list on a computation thread, diffs it against the shown
 * courses, and returns to the main thread. There onDiffReady makes that list the whole content and
 * dispatches the changes while keeping the scroll position. Each call replaces the content rather
 * than appending, so callers pass the full course list every time.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.VideoCoursesListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class VideoCoursesRecyclerAdapter
        extends RecyclerView.Adapter<VideoCoursesRecyclerAdapter.CourseViewHolder> {

    /**
     * Shown courses; null until addAll runs, then replaced by each list that addAll receives.
     */
    private ArrayList<VideoCoursesListElement> courses;

    //List
    private final StrongRecyclerView recyclerView;

    //Callbacks
    private final IVideoCoursesListAdapter listener;

    private final CompositeDisposable disposables;

    private LayoutInflater inflater;

    public VideoCoursesRecyclerAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, IVideoCoursesListAdapter listener, CompositeDisposable disposables) {
        super();
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    private Single<CoursesDiffCallback> prepareCoursesSingle(ArrayList<VideoCoursesListElement> newKaList) {
        return Single.create((SingleEmitter<CoursesDiffCallback> e) -> numberCourses(newKaList, e));
    }

    private VideoCoursesListElement getCourse(int position) {
        return courses.get(position);
    }

    /**
     * Layout state is saved and restored around the dispatch so updates keep the scroll position.
     * sizeChanged is taken before the swap: 5 shown courses and a 7-course list give true, so the
     * listener is asked to update its decoration, while equal sizes skip that call.
     */
    private void onDiffReady(ArrayList<VideoCoursesListElement> newKaList, Pair<DiffUtil.DiffResult, ArrayList<VideoCoursesListElement>> result) throws Exception {
        //Preserve current size for comparison
        int coursesCount = (null != courses ? courses.size() : 0);
        boolean sizeChanged = coursesCount != (null != newKaList ? newKaList.size() : 0);

        courses = result.second;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.first.dispatchUpdatesTo(new ALUCorrectCallback(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        if (sizeChanged) {
            listener.onRequireUpdateDecorator();
        }

    }

    /**
     * Sets counters 1 to n on the passed elements themselves, so position 0 gets 1 and position 2
     * gets 3; an empty list is left as it is and still yields a callback.
     */
    private void numberCourses(ArrayList<VideoCoursesListElement> newKaList, SingleEmitter<CoursesDiffCallback> e) throws Exception {
        //Enumerate courses in list
        if (newKaList.size() > 0) {
            int i = 0;
            int counter = 1;
            while (i < newKaList.size()) {
                newKaList.get(i).setCounter(counter);

                i++;
                counter++;
            }
        }

        // The callback uses the shown courses as the old list and the numbered list as the new
        // one.
        e.onSuccess(new CoursesDiffCallback(courses, newKaList));
    }


    public void addAll(ArrayList<VideoCoursesListElement> newKaList) {
        // An empty list is set up first so the diff has an old list; the new content is swapped in
        // only in onDiffReady.
        if (courses == null) {
            courses = new ArrayList<>();
        }

        disposables.add(
                prepareCoursesSingle(newKaList)
                        .map((diffCallback) -> {
                            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
                            return new Pair<>(diffResult, diffCallback.getNewItems());
                        })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                diffResult -> onDiffReady(newKaList, diffResult),
                                FileLogManager::e
                        )
        );
    }

    /**
     * The count is read before clearing so the removal notice covers rows 0 to count minus 1; a
     * null list stays null and nothing is notified.
     */
    public void clear() {
        if (null != courses) {
            int count = courses.size();
            courses.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    @Override
    public int getItemCount() {
        if (null == courses) {
            return 0;
        }

        return courses.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each course's hashCode.
        return getCourse(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        holder.titleView.setText(Helper.escapeHtmlTags(getCourse(position).getTitle()));
        holder.counterView.setText(String.valueOf(getCourse(position).getCounter()));

        holder.bindClickListener(getCourse(position), listener);
    }

    @Override
    @NonNull
    public VideoCoursesRecyclerAdapter.CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // The view type is the layout resource returned by getItemViewType, so it is inflated
        // directly.
        View view = inflater.inflate(viewType, parent, false);

        return new CourseViewHolder(view);
    }

    /**
     * Every row uses one layout, and its resource id doubles as the view type.
     */
    @Override
    public int getItemViewType(int position) {
        //Return defined layout
        return R.layout.video_courses_list_item;
    }

    static class CourseViewHolder
            extends RecyclerView.ViewHolder {

        View rootView;

        //Info area
        TextView titleView;
        TextView counterView;

        CourseViewHolder(View v) {
            super(v);

            rootView = v;

            titleView = v.findViewById(R.id.title);
            counterView = v.findViewById(R.id.counter);
        }

        void bindClickListener(final VideoCoursesListElement item, IVideoCoursesListAdapter elementClickListener) {
            // The whole row is clickable and passes its course to the listener.
            rootView.setOnClickListener(view -> elementClickListener.onClickListElement(item));
        }
    }

    /**
     * Courses match by id; contents are compared by title, URL and counter.
     */
    private class CoursesDiffCallback
            extends DiffUtil.Callback {

        private final ArrayList<VideoCoursesListElement> oldCourses;
        private final ArrayList<VideoCoursesListElement> newCourses;

        CoursesDiffCallback(ArrayList<VideoCoursesListElement> oldCourses, ArrayList<VideoCoursesListElement> newCourses) {
            this.oldCourses = oldCourses;
            this.newCourses = newCourses;

        }

        public ArrayList<VideoCoursesListElement> getNewItems() {
            return newCourses;
        }

        /**
         * The counter is part of this check, so a course that moves to a new position gets a new
         * number and is rebound.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldCourses.get(oldItemPosition).getTitle().equals(newCourses.get(newItemPosition).getTitle())
                    && oldCourses.get(oldItemPosition).getUrl().equals(newCourses.get(newItemPosition).getUrl())
                    && oldCourses.get(oldItemPosition).getCounter() == newCourses.get(newItemPosition).getCounter();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldCourses.get(oldItemPosition).getId().equals(newCourses.get(newItemPosition).getId());
        }

        @Override
        public int getNewListSize() {
            return null != newCourses ? newCourses.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return null != oldCourses ? oldCourses.size() : 0;
        }
    }

}
