/*
 * Contract for a splash ad loader: the text and sound setters return the loader so calls can be
 * chained, and there are getters for the link state, countdown time and splash view.
 */
package com.ak.torch.core.loader.view.splash;

import android.view.View;

import com.ak.torch.core.loader.IAdLoader;

public interface TorchRenderSplashAdLoader extends IAdLoader {

	public TorchRenderSplashAdLoader setTitle(String title);

	public TorchRenderSplashAdLoader setDesc(String desc);

	public TorchRenderSplashAdLoader setSound(boolean openSound);

	public boolean isLinked();

	public int getCountdownTime();

	public void setSelfRenderCountdownView(View view);

	public View getSplashView();
}
