/*
 * Connects the video course list view to its interactor. onRequireItems starts a load, and the
 * interactor's output callbacks are forwarded to the matching view methods. Those callbacks arrive
 * on the interactor's request thread, so each one is wrapped in runUiThreadTask before getView()
 * is used. The private helpers exist only as the bodies of those tasks.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListInteractor;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListOutput;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListPresenter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListRouter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListView;
import com.wellelia.main.code.objects.VideoCoursesListElement;

import java.util.ArrayList;

public class VideoCoursesListPresenter extends BasePresenter<IVideoCoursesListView, IVideoCoursesListRouter, IVideoCoursesListInteractor> implements IVideoCoursesListPresenter, IVideoCoursesListOutput {
	
	@Override
	public void onViewCreated () {

	}

	@Override
	public void onRequireItems () {
		getInteractor().getItems();
	}

	@Override
	public void onItemsEmpty () {
		runUiThreadTask(this::showEmpty2);
	}

	@Override
	public void onItemsReceived (ArrayList<VideoCoursesListElement> list) {
		// The list reference is captured by the lambda and passed to the view unchanged.
		runUiThreadTask(()-> showItems2(list));
	}
	
	private void showEmpty2 () {
		getView().showEmpty();
	}

	private void showItems2 (ArrayList<VideoCoursesListElement> list) {
		getView().showItems(list);
	}

	@Override
	public void onItemsFail (int message) {
		runUiThreadTask(()-> showError4(message));
	}
	
	private void showError4 (int message) {
		getView().showError(message);
	}
}
