package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.DraftAdapter;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CheckInSaveViewModel;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.model.CustomerSaveViewModel;
import com.norrovan.csp.customer.model.DraftListViewModel;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.TodoEditActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class DraftActivity extends BaseActivity {
    /**
     * Filled by DraftActivity$$ViewInjector when init calls ButterKnife.inject, not in onCreate,
     * so they are null until the deferred setup runs.
     */
    TextView mCommonEditTitle;
    ImageView mCommonEditLeftBtn;
    TextView mCommonEditRightBtn;
    ListView mListView;
    RelativeLayout mEmptyView;
    RelativeLayout top_bar;
    private DraftAdapter adapter;
    private DraftListViewModel viewModel;
    /**
     * There is one save model per draft kind, used by the undo path in showDiscard. All of them
     * are created in init and observe this activity.
     */
    private CustomerSaveViewModel customerSaveViewModel;
    private ContactSaveViewModel contactSaveViewModel;
    private RecordSaveViewModel recordSaveViewModel;
    private TodoSaveViewModel todoSaveViewModel;
    private CheckInSaveViewModel checkInSaveViewModel;
    /**
     * This dialog is shown by loadData and by the sync button. It is dismissed by the load signals
     * and by the sync-complete event. Cancelling it stops the job manager.
     */
    private Dialog dialog;
    /**
     * Set inside the posted setup runnable, so once init has run, later onResume calls skip it.
     */
    private boolean isCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft_main);
        // Registration happens before init, so events can arrive while fields are still null.
        // onEvent checks dialog for null, and the other handlers go through loadData, which
        // returns early while viewModel is null.
        EventBus.getDefault().register(this);

    }

    private void init() {
        // Must come first, because every line below uses the bound view fields.
        ButterKnife.inject(this);

        dialog = Utils.createLoadingDialog(this,true);

        mCommonEditTitle.setText("草稿箱");
        mCommonEditRightBtn.setText("同步");
        // The sync button stays hidden until bindData finds at least one draft.
        mCommonEditRightBtn.setVisibility(View.INVISIBLE);
        viewModel = new DraftListViewModel(this);
        viewModel.addObserver(this);

        adapter = new DraftAdapter(this);
        // Seeds the adapter with whatever the view model already holds. The loadData call right
        // after init replaces this once the load finishes.
        adapter.setItems(viewModel.getDrafts());
        mListView.setAdapter(adapter);

        mCommonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A row's undo action asks for confirmation through showDiscard. Its re-edit action
        // dispatches on the item's class to one of the edit helpers.
        adapter.setListener(new DraftAdapter.Listener() {
            @Override
            public void onReset(Object object) {
                MobclickAgent.onEvent(DraftActivity.this, "draftbox-delete");
                showDiscard(object);

            }

            @Override
            public void onModify(Object item) {
                MobclickAgent.onEvent(DraftActivity.this, "draftbox-reedit");
                // These are separate ifs, so only the branch matching the item's class runs. A
                // CheckIn matches none of them, so check-ins are re-edited only by tapping the
                // row.
                if (item instanceof CustomerV3) {
                    CustomerV3 customerV3 = (CustomerV3) item;
                    editCustomer(customerV3);
                }
                if (item instanceof ContactV3) {
                    ContactV3 contactV3 = (ContactV3) item;
                    editContact(contactV3);
                }
                if (item instanceof WorkRecordV3) {
                    WorkRecordV3 record = (WorkRecordV3) item;
                    editRecord(record);
                }
                if (item instanceof Todo) {
                    Todo todo = (Todo) item;
                    editTodo(todo);
                }
            }
        });

        mCommonEditRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the user only gets a toast, and the dialog and sync are
                // never started.
                if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.no_net_error));
                    return;
                }

                MobclickAgent.onEvent(DraftActivity.this, "draftbox-sync");

                dialog.show();
                SyncDataService.getInstance().startSync(true);
                // The poller sleeps one second per round while the service reports running with
                // pending jobs above zero. When that stops holding, it posts syncSaveComplete,
                // which onEvent turns into a dialog dismiss.
                Utils.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (SyncDataService.getInstance().isRunning() && SyncDataService
                                .getInstance().getPendingJobCount() > 0)//获取是否有任务
                        {
                            try {
                                Thread.sleep(1000);// 休眠1000ms
                            } catch (InterruptedException e) {
                            }
                        }
                        EventBus.getDefault().post(new Event("Event.syncSaveComplete"));//同步完成
                    }
                });
            }
        });

        // Cancelling the shared loading dialog stops the job manager; its ordinary dismisses (sync
        // complete, a draft load after each uploaded draft) leave the queue running.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                SyncDataService.getInstance().stopJobManager();
            }
        });

        customerSaveViewModel = new CustomerSaveViewModel(this);
        customerSaveViewModel.addObserver(this);

        contactSaveViewModel = new ContactSaveViewModel(this);
        contactSaveViewModel.addObserver(this);

        recordSaveViewModel = new RecordSaveViewModel(this);
        recordSaveViewModel.addObserver(this);

        todoSaveViewModel = new TodoSaveViewModel(this);
        todoSaveViewModel.addObserver(this);

        checkInSaveViewModel = new CheckInSaveViewModel(this);
        checkInSaveViewModel.addObserver(this);

        // A tap opens a screen keyed by the item's id, except for rows with syncState 3, which do
        // nothing. showDiscard treats any state other than 1 or 2 as a deletion.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getAdapter().getItem(position);

                if (item != null) {
                    if (item instanceof CustomerV3) {
                        CustomerV3 customer = (CustomerV3) item;
                        if (customer.syncState == 3) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("customer", customer.id);
                        startActivity(CustomerDetailActivity.class, bundle);
                    }
                    if (item instanceof ContactV3) {
                        ContactV3 contact = (ContactV3) item;
                        if (contact.syncState == 3) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("contact", contact.id);
                        startActivity(ContactDetailActivity.class, bundle);
                    }
                    if (item instanceof WorkRecordV3) {
                        WorkRecordV3 record = (WorkRecordV3) item;
                        if (record.syncState == 3) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("WorkRecordId", record.id);
                        startActivity(RecordDetailActivity.class, bundle);
                    }
                    if (item instanceof Todo) {
                        Todo todo = (Todo) item;
                        if (todo.syncState == 3) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("todo", todo.id);
                        startActivity(TodoEditActivity.class, bundle);
                    }
                    // Unlike the other kinds, a check-in opens its editor on tap rather than a
                    // detail screen.
                    if (item instanceof CheckIn) {
                        CheckIn checkIn = (CheckIn) item;
                        if (checkIn.syncState != 3) {
                            editCheckIn(checkIn);
                        }
                    }
                }
            }
        });
    }

    /**
     * Matches the sync poller's event name case-insensitively and dismisses the shared dialog.
     * Null events, null names and other names are ignored.
     */
    public void onEvent(Event event) {
        if (event != null) {
            String key = event.getName();
            if (key != null && key.equalsIgnoreCase("Event.syncSaveComplete")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Only end events with type 2 reload the list; any other type is ignored.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {

        if (event.type == 2) {
            loadData();
        }
    }

    /**
     * Every DataChangedEvent reloads, and each reload shows the loading dialog again until a
     * signal hides it.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        loadData();
    }

    /**
     * Picks the prompt by class: syncState 1 or 2 gives the undo-edit text, and anything else
     * gives the undo-delete text. For example, a ContactV3 with syncState 3 gets undo-delete. A
     * CheckIn gets the undo-edit text only for 1 or 2; otherwise msg stays empty.
     */
    private void showDiscard(final Object object) {

        // This local dialog shadows the loading-dialog field, so the dismiss calls in this method
        // close only the confirmation.
        final CommAlertDialog dialog = new CommAlertDialog(this);
        String msg = "";
        if (object instanceof CustomerV3) {
            CustomerV3 customerV3 = (CustomerV3) object;
            msg = customerV3.syncState == 1 || customerV3.syncState == 2 ?
                    "亲，你确定要撤销编辑的内容吗？" : "亲，你确定要撤销删除吗？";
        }
        if (object instanceof ContactV3) {
            ContactV3 contactV3 = (ContactV3) object;
            msg = contactV3.syncState == 1 || contactV3.syncState == 2 ?
                    "亲，你确定要撤销编辑的内容吗？" : "亲，你确定要撤销删除吗？";
        }
        if (object instanceof WorkRecordV3) {
            WorkRecordV3 record = (WorkRecordV3) object;
            msg = record.syncState == 1 || record.syncState == 2 ?
                    "亲，你确定要撤销编辑的内容吗？" : "亲，你确定要撤销删除吗？";
        }
        if (object instanceof Todo) {
            Todo todo = (Todo) object;
            msg = todo.syncState == 1 || todo.syncState == 2 ?
                    "亲，你确定要撤销编辑的内容吗？" : "亲，你确定要撤销删除吗？";
        }
        if (object instanceof CheckIn) {
            CheckIn checkIn = (CheckIn) object;
            if (checkIn.syncState == 1 || checkIn.syncState == 2) {
                msg = "亲，你确定要撤销编辑的内容吗？";
            }
        }
        dialog.setMessage(msg);
        dialog.setCancelText(getResources().getString(R.string.cancel));
        dialog.setOkText("撤销");
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {
            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        // Closes the confirmation first, then hands the item to its kind's undo. Check-ins go
        // straight to toggleSyncState by id.
        dialog.setOkClick(new CommAlertDialog.OkClick() {
            @Override
            public void OkClick() {
                dialog.dismiss();
                if (object instanceof CustomerV3) {
                    CustomerV3 customerV3 = (CustomerV3) object;
                    resetCustomer(customerV3);
                }
                if (object instanceof ContactV3) {
                    ContactV3 contactV3 = (ContactV3) object;
                    resetContact(contactV3);
                }
                if (object instanceof WorkRecordV3) {
                    WorkRecordV3 record = (WorkRecordV3) object;
                    resetRecord(record);
                }
                if (object instanceof Todo) {
                    Todo todo = (Todo) object;
                    resetTodo(todo);
                }

                if (object instanceof CheckIn) {
                    CheckIn checkIn = (CheckIn) object;
                    checkInSaveViewModel.toggleSyncState(checkIn.id);
                }

            }
        });
        dialog.show();


    }

    /**
     * Re-editing a customer opens the add screen with its id and also logs a customer-edit
     * analytics event.
     */
    private void editCustomer(CustomerV3 customer) {

        Bundle bundle = new Bundle();
        bundle.putLong("customer", customer.id);
        startActivity(CustomerAddActivity.class, bundle);
        MobclickAgent.onEvent(this, "customer-edit");
    }

    private void editContact(ContactV3 contact) {
        Bundle bundle = new Bundle();
        bundle.putLong("contact", contact.id);
        startActivity(ContactAddActivity.class, bundle);
    }

    private void editRecord(WorkRecordV3 record) {
        Bundle bundle = new Bundle();
        bundle.putLong("WorkRecordId", record.id);
        // The sign of the id picks the screen. For example, id -5 opens WorkRecordAddActivity,
        // while 0 or 12 open RecordDetailActivity.
        if (record.id < 0) {
            startActivity(WorkRecordAddActivity.class, bundle);
        } else {
            startActivity(RecordDetailActivity.class, bundle);
        }
    }

    private void editTodo(Todo todo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("todo", todo.id);
        startActivity(TodoEditActivity.class, bundle);
    }

    private void editCheckIn(CheckIn checkIn) {
        Bundle bundle = new Bundle();
        bundle.putLong("Checkin", checkIn.id);
        startActivity(CheckInActivity.class, bundle);
    }

    /**
     * The undo helpers only delegate to the kind's save model. Nothing here reloads the list; that
     * waits for one of the event handlers above.
     */
    private void resetCustomer(CustomerV3 customer) {
        customerSaveViewModel.discardDraftChanges(customer);
    }

    private void resetContact(ContactV3 contact) {
        contactSaveViewModel.resetSyncState(contact);
    }

    private void resetRecord(WorkRecordV3 record) {
        recordSaveViewModel.syncRecord(record);
    }

    private void resetTodo(Todo todo) {
        todoSaveViewModel.markTodoSynced(todo);
    }

    /**
     * Before the deferred init, viewModel is null and this does nothing. Afterwards it shows the
     * dialog and starts a load, whose outcome arrives as the FINISHED or FAILED signal.
     */
    private void loadData() {
        if (viewModel == null) {
            return;
        }
        dialog.show();
        viewModel.loadDrafts();
    }

    /**
     * Handles the view model's FINISHED signal. It also hides a dialog that was shown by sync,
     * then rebinds the list from the loaded drafts.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal signal) {
        hideDialog();
        bindData();

    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * On failure the dialog is hidden, but the list keeps whatever was bound before.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal signal) {
        hideDialog();
    }

    /**
     * With zero drafts the list is gone, the empty view is shown, and the sync button is invisible
     * but keeps its space. With one or more drafts the list and sync button are visible.
     */
    private void bindData() {
        adapter.setItems(viewModel.getDrafts());
        if (viewModel.getDrafts().size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mCommonEditRightBtn.setVisibility(View.VISIBLE);

        } else {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mCommonEditRightBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unregisters to match the register call in onCreate, so the bus no longer calls this activity
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isCreate) {
            // The Timer runs its task on a background thread after 50 ms. The Handler then moves
            // setup onto the main looper, where view and adapter work must happen.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = new Handler(DraftActivity.this.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set before init runs, so any later onResume sees it and skips
                            // scheduling.
                            isCreate = true;

                            init();
                            loadData();
                        }
                    });
                }
            }, 50);
        }

    }
}
