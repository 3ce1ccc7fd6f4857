/*
 * Read-only result of three strings (status, prompting message and record ID) set once by the
 * constructor; the no-arg form leaves all three null.
 */
package com.quasario.consumer.utilities.object;

public class DetectIPLocation{
    private String status;
    private String promptingMessages;
    private String recordId;

    public DetectIPLocation() {
    }

    public DetectIPLocation(String pStatus, String pPromptingMessages, String pRecordId) {
        this.status = pStatus;
        this.promptingMessages = pPromptingMessages;
        this.recordId = pRecordId;
    }

    public String getStatus() {
        return status;
    }

    public String getPromptingMessages() {
        return promptingMessages;
    }

    public String getRecordId() {
        return recordId;
    }
}
