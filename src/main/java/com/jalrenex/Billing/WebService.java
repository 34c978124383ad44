/*
 * Posts form-encoded requests to a web endpoint and returns the response body as a string. Both
 * methods read the database settings from the config map under DBhostname, DBname, DBusername,
 * DBpassword and DBlicenseno, and send them as form fields with the same names. Execute also sends
 * DBType and DBSql. Report sends DBDocno and DBReportNo and appends the report name to the URL.
 * Both calls block the calling thread, and each stores the body it read in the data field.
 */
package com.jalrenex.Billing;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

public class WebService {

    /**
     * One client per WebService instance, shared by both methods.
     */
    public OkHttpClient client = new OkHttpClient();

    public String data;
    public String Execute(String durl, HashMap<String, String> config, String  dtype,String dsql) throws IOException {

        String  hostname  = config.get("DBhostname");
        String  dbname  = config.get("DBname");
        String  dbusername  = config.get("DBusername");
        String  dbpassword  = config.get("DBpassword");
        String  dblicense  = config.get("DBlicenseno");

        RequestBody fbody = new FormEncodingBuilder()
                .add("DBhostname", hostname)
                .add("DBname", dbname)
                .add("DBusername", dbusername)
                .add("DBpassword", dbpassword)
                .add("DBlicenseno", dblicense)
                .add("DBType", dtype)
                .add("DBSql", dsql)
                .build();


        // Adding "?when=" and the current milliseconds makes each request URL different. durl
        // should therefore have no query string of its own.
        Request request = new Request.Builder()
                .url(durl + "?when=" + System.currentTimeMillis())
                .post(fbody)
                .build();


        // execute blocks until the response arrives and throws IOException on network failure. The
        // body is returned whatever the HTTP status is.
        Response response = client.newCall(request).execute();

        // string() reads the whole body into memory and closes it.
        return data = response.body().string();

    }

    public String Report(String durl,HashMap<String, String> config,String dbreportname,String dbdocno,String dbreportno) throws IOException {

        String  hostname  = config.get("DBhostname");
        String  dbname  = config.get("DBname");
        String  dbusername  = config.get("DBusername");
        String  dbpassword  = config.get("DBpassword");
        String  dblicense  = config.get("DBlicenseno");


        RequestBody fbody = new FormEncodingBuilder()
                .add("DBhostname", hostname)
                .add("DBname", dbname)
                .add("DBusername", dbusername)
                .add("DBpassword", dbpassword)
                .add("DBlicenseno", dblicense)
                .add("DBDocno", dbdocno)
                .add("DBReportNo", dbreportno)
                .build();

        // The report name is joined directly to durl, so durl must end with the separator: "base/"
        // plus "slip" gives "base/slip?when=" followed by the milliseconds.
        Request request = new Request.Builder()
                .url(durl+ dbreportname + "?when=" + System.currentTimeMillis())
                .post(fbody)
                .build();


        Response response = client.newCall(request).execute();

        return data =  response.body().string();

    }
}
