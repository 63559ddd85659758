package net.obmevia.aws.ansytask.tasklistener;

/**
 * Callbacks for the outcome of a network task. Each receives the task's result; authFail and
 * taskOtherProblem also receive the exception.
 */
public interface AsynTaskListener {
	
	/**定義結果回傳的動作
	 * @param result
	 * @param responseData
	 */	
	public void taskSuccess(Object result, Object responseData);
	
	/**當有指賬號鎖定的時候呼叫的Callback
	 * @param result
	 */	
	public void accountFreeze(Object result);
	
	/**當連線失敗時候呼叫的Callback
	 * @param result
	 */	
	public void taskFail(Object result);
	
	/**當有連線或是其他問題發生的時候呼叫的Callcack
	 * @param result
	 * @param exception
	 */	
	public void taskOtherProblem(Object result, Object exception);
	
	/**連線失敗時候呼叫的Callcack
	 * @param result
	 */	
	public void connectError(Object result);
	
	/**帳號需要設定OTP的時候呼叫的Callback
	 * @param result
	 */	
	public void accountOTP(Object result);
	
	/**帳號被鎖在OTP的時候呼叫的Callback
	 * @param result
	 */	
	public void accountOTPLock(Object result);
	
	/**帳號驗證失敗的時候呼叫的Callback
	 * @param result
	 */	
	public void authFail(Object result, Object exception);

}
