package com.my.city.survey;

/**
 * The state of a survey screen's server call: loading, loaded, or failed with a message shown as
 * a dialog or a toast.
 */
public class NetworkState {
    public enum Status {
        RUNNING, SUCCESS, FAILED
    }

    public static final NetworkState LOADING = new NetworkState(Status.RUNNING, "", false);
    public static final NetworkState LOADED = new NetworkState(Status.SUCCESS, "", false);

    public final Status status;
    public final String msg;
    public final boolean showDialogForError;

    private NetworkState(Status status, String msg, boolean showDialogForError) {
        this.status = status;
        this.msg = msg;
        this.showDialogForError = showDialogForError;
    }

    /** A failure shown as a toast. */
    public static NetworkState error(String msg) {
        return error(msg, false);
    }

    public static NetworkState error(String msg, boolean showDialogForError) {
        return new NetworkState(Status.FAILED, msg, showDialogForError);
    }
}
