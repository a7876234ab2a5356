// Stand-in for the Pro-Treino backend (not the real one): a refused call, answered as {"status":...,"message":...}.
package backend;

class Recusa extends Exception {

    private static final long serialVersionUID = 1L;

    private final String status;

    public Recusa(String status, String mensagem) {
        super(mensagem);
        this.status = status;
    }

    public static Recusa erro(String mensagem) {
        return new Recusa("ERROR", mensagem);
    }

    public static Recusa naoAutorizado(String mensagem) {
        return new Recusa("Unauthorized", mensagem);
    }

    public String getStatus() {
        return status;
    }
}
