package com.qihoo.qchat.s3.tools;

/**
 * How an upload runs: the storage hosts to try in turn (a comma-separated list), the seconds a
 * request may take, the attempts per host and the size in KB above which a file goes up in blocks.
 */
public class SDKUploadControl {
    private String[] candidateNames = new String[0];
    private int maxTime = 30;
    private int maxRetry = 3;
    private int fileSizeThreshhold = 4096;

    public void setCandidateNames(String names) {
        candidateNames = names == null || names.trim().isEmpty() ? new String[0] : names.trim().split("\\s*,\\s*");
    }

    public String[] getCandidateNames() {
        return candidateNames;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getFileSizeThreshhold() {
        return fileSizeThreshhold;
    }
}
