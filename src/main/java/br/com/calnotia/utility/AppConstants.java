package br.com.calnotia.utility;

public class AppConstants {

    /** Nomes dos recursos string dos perimetros: 0-6 simples, a partir de 7 bilaterais (direito/esquerdo). */
    public static final String[] LISTA_PERIMETROS_PADRAO = {
            "perimetro_ombro",
            "perimetro_pescoco",
            "perimetro_torax",
            "perimetro_cintura",
            "perimetro_abdomen",
            "perimetro_gluteo",
            "perimetro_quadril",
            "perimetro_braco_relaxado",
            "perimetro_braco_contraido",
            "perimetro_antebraco",
            "perimetro_coxa",
            "perimetro_panturrilha"
    };

    /** Nomes dos recursos string das partes avaliadas na flexibilidade. */
    public static final String[] LISTA_FLEXIBILIDADE_PADRAO = {
            "flex_isquiotibiais",
            "flex_quadriceps",
            "flex_iliopsoas",
            "flex_adutores",
            "flex_gastrocnemio",
            "flex_peitoral"
    };

    private AppConstants() {
    }
}
