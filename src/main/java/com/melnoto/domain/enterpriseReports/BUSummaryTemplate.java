/*
 * Holds the data for a backup summary, set once in the constructor and only read afterwards: three
 * float series for amount backed up, throughput and success ratio, a view string, and a start and
 * end time.
 */
package com.melnoto.domain.enterpriseReports;

public class BUSummaryTemplate {

    private float [] mAmountBackedUp;
    private float [] mThroughput;
    private float [] mSuccessRatio;
    private long mStartTime;
    private long mEndTime;
    private String mView;


    /**
     * The arrays are kept by reference, not copied, so later changes the caller makes to them show
     * through the getters.
     */
    public BUSummaryTemplate(float [] amountBackedUp, float [] throughput, float [] successRatio, String view, long startTime, long endTime) {
        mAmountBackedUp = amountBackedUp;
        mThroughput = throughput;
        mSuccessRatio = successRatio;
        mView = view;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public float [] getAmountBackedUp() {
        return mAmountBackedUp;
    }

    public float [] getThroughput() {
        return mThroughput;
    }

    public float [] getSuccessRatio() {
        return mSuccessRatio;
    }

    public String getView() {
        return mView;
    }
    
    public long getStartTime() {
        return mStartTime;
    }
    
    public long getEndTime() {
        return mEndTime;
    }

}
