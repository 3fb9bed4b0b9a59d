/*
 * Background job that uploads the device's phone numbers to the contact-sync service and stores
 * the matching users locally. It runs only for a logged-in user, on a periodic run and with
 * contacts permission. It reads every phone row, normalises each number and drops immediate
 * repeats, then sends the whole list in one synchronous Retrofit call. Each returned contact that
 * is neither the current user nor already stored is saved with name, email and phone encrypted.
 * The Result field is set by the response callback and returned when the run ends.
 */
package com.velsavan.osmessenger.Jobs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.evernote.android.job.Job;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.Contact;
import com.velsavan.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseContacts;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.SyncContactsInterface;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeriodicJob extends Job {
    public static final String TAG = "osmessenger_periodic";
    AESHelper aes;
    LocalDBHandler db;
    SessionLoginSharedPref loginSharedPref;
    HashMap<String, String> dataLogin;
    List<RequestContactsModel> phone;
    Result result;
    @NonNull
    @Override
    protected Result onRunJob(Params params) {

        // The database handler and session prefs are created fresh on every run; the database
        // opened here is closed after the outer catch.
        db= new LocalDBHandler(getContext());
        loginSharedPref= new SessionLoginSharedPref(getContext());
        dataLogin = loginSharedPref.getUserDetails();
        phone=new ArrayList<RequestContactsModel>();
        aes= new AESHelper("PLACEHOLDER_KEY1","PLACEHOLDER_IV_1");

        try{
            db.open();
            // Runs only when the user is logged in and this is a periodic run, so a one-off run
            // with this tag skips the sync.
            if(loginSharedPref.checkLogin() && params.isPeriodic()){
                phone.clear();
                if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
                {
                    // Queries every phone row from the contacts provider, with all columns and the
                    // default sort order.
                    Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
                    String phon = "";
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumber = phoneNumber.replace(" ", "");
                        // Normalize local prefixes to the international form
                        String sub = StringUtils.substring(phoneNumber,0,2);
                        if(sub.equals("+6")){
                            phoneNumber = "6"+StringUtils.substring(phoneNumber,2);
                        }
                        else if(sub.equals("08")){
                            phoneNumber = "62"+StringUtils.substring(phoneNumber,1);
                        }
                        // Only a number equal to the previous row's number is skipped, and that
                        // comparison happens before the hyphens are removed, so repeats that are
                        // not adjacent are still sent.
                        if (!phoneNumber.equals(phon)) {
                            RequestContactsModel modelContactsRequest = new RequestContactsModel();
                            modelContactsRequest.setPhone(phoneNumber.replace("-", ""));
                            phone.add(modelContactsRequest);
                        }
                        phon=phoneNumber;
                    }
                    cursor.close();

                    SyncContactsInterface syncContactsInterface = RetrofitServiceGenerator.createService(SyncContactsInterface.class);
                    // The whole list goes to the server in one request.
                    Call<ResponseContacts> callSyncContacts = syncContactsInterface.syncContact(phone);
                    // Run on the job's thread, so the callback sets the result before it is returned.
                    Callback<ResponseContacts> callback = new Callback<ResponseContacts>() {
                        @Override
                        public void onResponse(Call<ResponseContacts> call, Response<ResponseContacts> response) {
                            try{
                                // Retrofit gives a null body for a non-2xx response, so getError
                                // throws and the NullPointerException branch records failure.
                                ResponseContacts responseContacts = response.body();
                                if(!responseContacts.getError()){
                                    List<Contact> contacts = new ArrayList<>();
                                    contacts= responseContacts.getContacts();
                                    for(Contact c: contacts){
                                        // Skips the logged-in user's own id and any user id
                                        // already stored, so existing contacts are never updated
                                        // here.
                                        if(!c.getUserid().equals(dataLogin.get("user_id")) && !db.isContactExist(c.getUserid()))
                                        {
                                            // Name, email and phone are stored encrypted with the
                                            // AES helper built at the start of the run; the user
                                            // id is stored as is.
                                            db.setContacts(c.getUserid(),aes.encryptAES(c.getName()),aes.encryptAES(c.getEmail()),aes.encryptAES(c.getPhone()));
                                        }
                                    }

                                    result = Result.SUCCESS;
                                }
                                else{
                                    result = Result.FAILURE;
                                }
                            }
                            catch (NullPointerException e){
                                result = Result.FAILURE;
                            }
                            catch (Exception e){
                                result = Result.FAILURE;
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseContacts> call, Throwable t) {
                            result = Result.FAILURE;
                        }
                    };
                    try {
                        // execute blocks this job thread until the response arrives. Network or
                        // conversion exceptions are routed to onFailure, so both paths set result
                        // before it is returned.
                        callback.onResponse(callSyncContacts, callSyncContacts.execute());
                    } catch (Exception e) {
                        callback.onFailure(callSyncContacts, e);
                    }
                }
            }
        }catch (Exception e){
            result = Result.FAILURE;
        }

        // Reached after the outer catch as well, so the database opened above is closed on both
        // the success and the failure paths.
        db.close();
        return result;
    }
}
