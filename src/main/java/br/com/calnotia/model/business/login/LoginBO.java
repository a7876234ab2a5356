/*
 * Contract for login and account operations: credential and system-key validation, contact
 * messages, password change requests and pre-registration.
 */
package br.com.calnotia.model.business.login;

import br.com.calnotia.model.domain.Contact;
import br.com.calnotia.model.domain.User;

public interface LoginBO {

    User userValidate(User user) throws Exception;

    void sendContact(Contact contact) throws Exception;

    void alterPasswd(String email) throws Exception;

    void enviarPreCadastro(String nome, String email, String telefone) throws Exception;

    User userValidateSystem(User user) throws Exception;

}
