/*
 * Runs a DNS query off the main thread and hands the text result to a view callback.
 * doInBackground passes the domain and record type to queryDns, which resolves them with MiniDNS
 * and turns every outcome, including errors, into a string. onPostExecute then gives that string
 * to deliverResult on the main thread. The callback is held only weakly, so a task still running
 * does not keep the view alive.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.Data;
import org.minidns.record.Record;

public class DnsLookupTask extends AsyncTask<String, Integer, String> {
    public final WeakReference<ViewCallback> callbackRef;
    public DnsLookupTask(ViewCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }
    /**
     * Expects params[0] as the domain and params[1] as a record type name; missing params or an
     * unknown type name throw inside the outer try and come back as the exception's text.
     */
    public String queryDns(String... params) {
        try {
            String domain = params[0];
            String recordType = params[1];
            ResolverResult result;
            try {
                Record.TYPE type = Record.TYPE.valueOf(recordType);
                Class<? extends Data> dataClass = type.getDataClass();
                // Some record types have no data class to resolve into; those get a message
                // instead of a query.
                if (dataClass == null) {
                    return StringDecoder.decode("","")
                            + recordType
                            + StringDecoder.decode("","");
                }
                result = ResolverApi.INSTANCE.resolve(domain, dataClass);
            } catch (IOException e) {
                return StringDecoder.decode("","")
                    + recordType
                    + StringDecoder.decode("","")
                    + e.getMessage();
            }
            if (!result.wasSuccessful()) {
                return StringDecoder.decode("","")
                    + recordType
                    + StringDecoder.decode("","")
                    + result.getResponseCode();
            }
            Set<? extends Data> answers = result.getAnswers();
            StringBuilder dnsResultBuilder = new StringBuilder();
            // A successful query with no answers gets its own message; otherwise every record is
            // printed followed by a blank line.
            if (answers.isEmpty()) {
                return StringDecoder.decode("","")
                    + recordType;
            } else {
                for (Data dat : answers) {
                    dnsResultBuilder.append(dat.toString())
                            .append("\n\n");
                }
            }
            return dnsResultBuilder.toString();
        } catch (Exception e) {
            return e.toString();
        }
    }
    /**
     * Does nothing for a null result or when the callback has already been collected; exceptions
     * thrown by the callback are swallowed.
     */
    public void deliverResult(String result) {
        if (result == null) {
            return;
        }
        try {
            ViewCallback callback = callbackRef.get();
            if (callback != null) {
                callback.showStatus(result);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public String doInBackground(String... params) {
        return queryDns(params);
    }
    @Override
    public void onPostExecute(String result) {
        deliverResult(result);
    }
}
