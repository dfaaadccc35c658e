// Replacement for the Trinea android-common library (cn.trinea.android.common, not served):
// why an image could not be got.
package cn.trinea.android.common.entity;

public class FailedReason {
	private final Throwable mCause;

	public FailedReason(Throwable cause) {
		mCause = cause;
	}

	public Throwable getCause() {
		return mCause;
	}
}
