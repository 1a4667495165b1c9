/*
 * Delivers android.os.Handler messages to a MessageListener tied to an owner, which is a fragment,
 * a RecyclerView row or a Context, and drops them once that owner is inactive. Each constructor
 * stores the owner and its listener. The single-argument constructors do this only when the owner
 * itself implements MessageListener, and otherwise leave every field null. handleMessage checks
 * the stored owner's state before it forwards anything.
 */
package com.telnonex.applications.serenity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentMessageHandler implements Handler.Callback {
    public interface MessageListener {
        void onMessage(Message msg);
    }

    private Fragment fragment = null;
    private View view = null;
    private Context context = null;
    private FragmentMessageHandler.MessageListener notificationHelper = null;

    /**
     * If the fragment is not a MessageListener, all fields stay null, so handleMessage drops every
     * message.
     */
    public FragmentMessageHandler(Fragment fragment) {
        boolean hasContext = fragment instanceof MessageListener;
        if (hasContext) {
            this.fragment = fragment;
            notificationHelper = (MessageListener) this.fragment;
        }
    }

    public FragmentMessageHandler(Fragment fragment, FragmentMessageHandler.MessageListener notificationHelper) {
        this.fragment = fragment;
        this.notificationHelper = notificationHelper;
    }

    public FragmentMessageHandler(RecyclerView.ViewHolder viewHolder) {
        boolean hasContext = viewHolder instanceof FragmentMessageHandler.MessageListener;
        if (hasContext) {
            view = viewHolder.itemView;
            notificationHelper = (MessageListener) viewHolder;
        }
    }

    public FragmentMessageHandler(Context context) {
        boolean hasContext = context instanceof FragmentMessageHandler.MessageListener;
        if (hasContext) {
            this.context = context;
            notificationHelper = (MessageListener) this.context;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message is forwarded when the fragment is resumed, or the row view is attached to a
        // window, or any Context was stored. A stored Context is never checked for liveness. The
        // drop path also returns true, so the Handler treats the message as consumed.
        if (((fragment == null || !fragment.isResumed()) && (view == null || !view.isAttachedToWindow())) && context == null) {
            // the owner is no longer active: drop the message
            return true;
        }

        notificationHelper.onMessage(msg);
        return true;
    }
}
