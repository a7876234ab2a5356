/*
 * Serializable data holder for a support contact message: the sender's name, phone and email, a
 * subject, the message body and a free-call flag, exposed by plain getters and setters with no
 * validation.
 */
package br.com.calnotia.model.domain;

import java.io.Serializable;

/**
 * Mensagem de contato enviada ao suporte (corpo JSON de login/call).
 */
@SuppressWarnings("serial")
public class Contact implements Serializable {

    private String name;
    private String phone;
    private String email;
    private String subject;
    private String message;
    /**
     * This is a primitive boolean, so a new instance starts with false here, while all the String
     * fields start as null.
     */
    private boolean freeCall;

    /**
     * The no-argument constructor leaves every field at its default, so the fields can be filled
     * one by one after creation.
     */
    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFreeCall() {
        return freeCall;
    }

    public void setFreeCall(boolean freeCall) {
        this.freeCall = freeCall;
    }
}
