/*
 * Keeps a stack of open activities so callers can get the newest one and finish the top one, a
 * given one, all of one class, or all of them. Each finishing path both takes the activity off the
 * stack and calls its finish().
 */
package cn.daltetor.comm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityStack {

	/**
	 * The stack is static, so each new ActivityStack replaces the stack shared by all instances.
	 */
	private static Stack<Activity> mStack;
	
	public ActivityStack(){
		this.mStack = new Stack<Activity>();
	}
	
	/**
	 * 加入一个Activity
	 * @param activity
	 */
	public void add(Activity activity){
		mStack.add(activity);
	}
	
	/**
	 * 取出顶部Activity
	 * @return
	 */
	public Activity current(){
		// Throws NoSuchElementException on an empty stack, and finish() inherits this.
		return mStack.lastElement();
	}
	
	/**
	 * 结束顶部Activity
	 */
	public void finish(){
		Activity activity = mStack.lastElement();
		finish(activity);
	}
	
	/**
	 * 结束指定的Activity
	 * @param activity
	 */
	public void finish(Activity activity){
		if(activity != null){
			mStack.remove(activity);
			activity.finish();
		}
	}
	
	/**
	 * 结束指定类名的Activity
	 * @param cls
	 */
	public void finish(Class<?> cls){
		// 遍历副本，避免在遍历时从栈中删除元素
		for (Activity activity : new ArrayList<Activity>(mStack)){
			if(activity.getClass().equals(cls) ){
				finish(activity);
			}
		}
	}
	
	/**
	 * 结束所有Activity
	 */
	public void finishAll(){
		for (int i = 0, size = mStack.size(); i < size; i++){
			if (null != mStack.get(i)){
				mStack.get(i).finish();
			}
		}
		mStack.clear();
	}
	
	
	/**
	 * 退出应用程序
	 */
	@SuppressWarnings("deprecation")
	public void AppExit() {
		try {
			finishAll();
		} catch (Exception e) {
		} 
	}
}
