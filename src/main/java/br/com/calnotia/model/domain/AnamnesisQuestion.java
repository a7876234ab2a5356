/*
 * Plain holder for one anamnesis question: an id, a label, a type name, a required flag and an
 * order value. Each field is read and written only through its getter and setter, with no checks
 * or defaults.
 */
package br.com.calnotia.model.domain;

/**
 * Pergunta da anamnese (montada pelo Gson a partir da configuracao da avaliacao).
 * type e o nome de um QuestionType.
 */
public class AnamnesisQuestion extends BaseDomain {

    private Long id;
    private String label;
    private String type;
    /**
     * This is a boxed Boolean, so an unset value stays null rather than false, and callers that
     * read it must handle null.
     */
    private Boolean required;
    private Long order;

    public AnamnesisQuestion() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }
}
