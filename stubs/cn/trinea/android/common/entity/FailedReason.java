// Replacement for the Trinea android-common library (cn.trinea.android.common, not served):
// why an image could not be got.
package cn.trinea.android.common.entity;

public class FailedReason {
	public final Throwable mCause;

	public FailedReason(Throwable cause) {
		mCause = cause;
	}
}
