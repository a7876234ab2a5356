/*
 * Holds an image attached to an exercise and can build it from a server JSON object. The JSON
 * constructor reads id, fileName, file, dataCriacao and versao in turn, and skips any key whose
 * text is the literal "null". The bytes may arrive as a JSON array of integers or as a Base64
 * string. The creation date may arrive as epoch milliseconds or as text in ddMMyyyy-HHmmss form.
 */
package br.com.calnotia.model.domain;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arquivo (imagem) anexado a um exercicio.
 */
public class File extends BaseDomain {

    private Long id;
    private String fileName;
    private byte[] file;
    private Date dataCriacao;

    public File() {
    }

    @SuppressLint("SimpleDateFormat")
    public File(JSONObject object) throws JSONException {
        try {
            // getString throws on a missing key, and the catch makes id optional; a non-numeric
            // value also leaves id null.
            if (object.getString("id") != null && !"null".equals(object.getString("id")))
                this.id = object.getLong("id");
        } catch (Exception ignored) {}

        // Unlike id, a missing fileName or file key is not caught here, so it escapes the
        // constructor as a JSONException.
        if (object.getString("fileName") != null && !"null".equals(object.getString("fileName"))) {
            this.fileName = object.getString("fileName");
        }

        if (object.getString("file") != null && !"null".equals(object.getString("file"))) {
            Object value = object.get("file");
            // An array such as [137, 80] is copied element by element, and the cast to byte keeps
            // only the low eight bits, so 137 becomes -119.
            if (value instanceof JSONArray) {
                JSONArray bytes = (JSONArray) value;
                this.file = new byte[bytes.length()];
                for (int i = 0; i < bytes.length(); i++) {
                    this.file[i] = (byte) bytes.getInt(i);
                }
            } else {
                try {
                    // A string value is treated as Base64; text that Base64 rejects leaves file
                    // null.
                    this.file = Base64.decode(object.getString("file"), Base64.DEFAULT);
                } catch (IllegalArgumentException ignored) {}
            }
        }

        try {
            if (object.getString("dataCriacao") != null && !"null".equals(object.getString("dataCriacao"))) {
                try {
                    // A numeric value is taken as epoch milliseconds. When getLong fails, the text
                    // is parsed with the ddMMyyyy-HHmmss pattern, and if that parse also fails the
                    // outer catch leaves the date null.
                    this.dataCriacao = new Date(object.getLong("dataCriacao"));
                } catch (Exception e) {
                    this.dataCriacao = new SimpleDateFormat("ddMMyyyy-HHmmss").parse(object.getString("dataCriacao"));
                }
            }
        } catch (Exception ignored) {}

        try {
            // versao goes to the inherited setter; a missing or non-integer value is ignored.
            if (object.getString("versao") != null && !"null".equals(object.getString("versao")))
                setVersao(object.getInt("versao"));
        } catch (Exception ignored) {}
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }
}
