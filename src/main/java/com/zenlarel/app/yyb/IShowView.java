/*
 * Lets modules drive the host screen: showing or hiding a module or a function's result, toast
 * tips, a progress bar, and resetting the main view.
 */
package com.zenlarel.app.yyb;

import com.zenlarel.app.yyb.module.BaseModule;
import com.zenlarel.app.yyb.module.YSDKDemoFunction;

public interface IShowView{
	public void showModule(BaseModule btnModule);
	public void hideModule();
	public void showResult(String ret,YSDKDemoFunction fun);
	public void hideResult();
	public void showToastTips(String tips);
	public void showProgressBar();
	public void hideProgressBar();
	public void resetMainView();
}
