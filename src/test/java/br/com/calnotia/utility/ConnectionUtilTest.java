/*
 * Checks that ConnectionUtil reaches the local ServidorSubstituto only when the system property
 * PROPRIEDADE_SERVIDOR holds its base URL. Without the property the same call returns null even
 * though the server is running.
 */
package br.com.calnotia.utility;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ServidorSubstituto;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilTest {

    private static final String URL = "http://www.app-server.example/restful-services/login/alterPasswd?email=a b@x.com";

    private final ServidorSubstituto servidor = new ServidorSubstituto();

    @After
    public void para() {
        servidor.para();
        // The property is cleared so it does not redirect requests in later tests.
        System.clearProperty(ConnectionUtil.PROPRIEDADE_SERVIDOR);
    }

    @Test
    public void chegaAoSubstitutoSoPelaPropriedade() throws Exception {
        servidor.inicia();
        assertNull(ConnectionUtil.get(URL));

        System.setProperty(ConnectionUtil.PROPRIEDADE_SERVIDOR, servidor.getUrlBase());
        String resposta = ConnectionUtil.get(URL);
        assertTrue(resposta, resposta.contains("\"status\""));
    }
}
