/*
 * Holds one collection record for display and posts a new collection to the server. The record
 * fields are set once by the full constructor and exposed through getters, and getbReversible
 * turns the stored text into a boolean. saveCollection wraps the post in the inner AsyncTask and
 * waits for its result, so the caller receives the server reply as a plain string.
 */
package models;

import android.os.AsyncTask;

import java.util.HashMap;

import utility.RequestHandler;

public class CollectionModel {
    // Attributes
    int iCollectionId;
    String sDepotCode;
    String sCustomerCode;
    String sCustomerDescription;
    String sCustomerAddress;
    double dCollectionAmount;
    String sCollectionDate;
    String sStatus;
    String sReversible;


    /**
     * Leaves every string null, the id 0 and the amount 0.0, so getbReversible must not be called
     * on such an instance.
     */
    public CollectionModel() {
    }

    /**
     * The parameter order puts the date before the amount, unlike the field order, so callers must
     * pass them in that order.
     */
    public CollectionModel(int iCollectionId, String sDepotCode, String sCustomerCode, String sCustomerDescription, String sCustomerAddress, String sCollectionDate, double dCollectionAmount, String sStatus, String sReversible) {
        this.iCollectionId = iCollectionId;
        this.sDepotCode = sDepotCode;
        this.sCustomerCode = sCustomerCode;
        this.sCustomerDescription = sCustomerDescription;
        this.sCustomerAddress = sCustomerAddress;
        this.dCollectionAmount = dCollectionAmount;
        this.sCollectionDate = sCollectionDate;
        this.sStatus = sStatus;
        this.sReversible = sReversible;
    }



    // Getter Methods
    public int getiCollectionId() {
        return iCollectionId;
    }

    public String getsDepotCode() {
        return sDepotCode;
    }

    public String getsCustomerCode() {
        return sCustomerCode;
    }

    public String getsCustomerDescription() {
        return sCustomerDescription;
    }

    public String getsCollectionDate() {
        return sCollectionDate;
    }

    public double getdCollectionAmount() {
        return dCollectionAmount;
    }

    public String getsStatus() {
        return sStatus;
    }

    public boolean getbReversible() {
        // The check ignores case: "TRUE" and "True" give true. Any other text, such as "yes" or
        // "1", gives false, and a null sReversible throws NullPointerException.
        if (sReversible.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    public String getsCustomerAddress() {
        return sCustomerAddress;
    }


    /**
     * Blocks the calling thread until the background task finishes, through get(). The amount is
     * sent as Double.toString, so 1500 becomes "1500.0". On failure "" is returned, as
     * RequestHandler does when the post fails.
     */
    public String saveCollection(String depotCode, String customerCode, double collectionAmount) {
        // Pass posting data to php
        final HashMap<String, String> postData = new HashMap<>();
        postData.put("depot", depotCode);
        postData.put("customer", customerCode);
        postData.put("amount", Double.toString(collectionAmount));

        // A new task is made on each call because an AsyncTask instance can be executed only once.
        SendAsyncCollection sendAsyncCollection = new SendAsyncCollection(postData);

        // Get server response
        String result = null;

        try {
            // execute() passes no params; the task reads the postData given to its constructor
            // instead.
            result = sendAsyncCollection.execute().get();
        } catch (Exception e) {
            result = "";
        }

        return result;
    }


    // Using Inner Class for data sending
    private class SendAsyncCollection extends AsyncTask<String, Integer, String> {
        /**
         * Non-static, so each task holds a reference to its CollectionModel. onPreExecute and
         * onPostExecute add nothing to the base behaviour, and the result reaches saveCollection
         * through get().
         */
        HashMap<String, String> postData;

        SendAsyncCollection(HashMap<String, String> postData) {
            this.postData = postData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestHandler requestHandler = new RequestHandler();

            // making a request to url and getting response
            return requestHandler.sendPostRequest("https://android.erp-portal.example/collections/save.php", postData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
