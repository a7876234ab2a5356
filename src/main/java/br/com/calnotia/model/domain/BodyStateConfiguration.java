/*
 * Stores an academy's settings for evaluations: the adpometer method, a default cycle protocol,
 * question groups, two step strings and five on/off flags. It is a plain holder with no parsing or
 * logic, and every field is reached only through its getter and setter.
 */
package br.com.calnotia.model.domain;

import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.model.domain.enumeration.CicleProtocol;

import java.util.List;

public class BodyStateConfiguration extends BaseDomain {
    private Academy academy;
    private AdpometerMethod adpometerMethod;
    /**
     * Unlike the flags below this has no default and starts null, so readers must handle a
     * configuration where it was never set.
     */
    private CicleProtocol defaulCicleProcotol;
    private Long id;
    /**
     * Null until set, since no constructor creates the list; the setter stores the caller's list
     * itself.
     */
    private  List<AnamnesisQuestionGroup> questionsGroup;
    /**
     * Kept as opaque text; nothing here parses or checks it, and the same holds for stepsPrint.
     */
    private String steps;
    private String stepsPrint;
    /**
     * The five flags start as TRUE through their initializers, so a new instance has every option
     * enabled until a setter turns it off. A setter may also store null, which the getter then
     * returns unchanged.
     */
    private Boolean useAdpometer = Boolean.TRUE;
    private Boolean useParQ = Boolean.TRUE;
    private Boolean usePratice = Boolean.TRUE;
    private Boolean useMedical = Boolean.TRUE;
    private Boolean useFamiliarAid = Boolean.TRUE;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public  List<AnamnesisQuestionGroup> getQuestionsGroup() {
        return questionsGroup;
    }

    public void setQuestionsGroup( List<AnamnesisQuestionGroup> questionsGroup) {
        this.questionsGroup = questionsGroup;
    }

    public String getStepsPrint() {
        return stepsPrint;
    }

    public void setStepsPrint(String stepsPrint) {
        this.stepsPrint = stepsPrint;
    }

    public Boolean getUseAdpometer() {
        return useAdpometer;
    }

    public void setUseAdpometer(Boolean useAdpometer) {
        this.useAdpometer = useAdpometer;
    }

    public Boolean getUseParQ() {
        return useParQ;
    }

    public void setUseParQ(Boolean useParQ) {
        this.useParQ = useParQ;
    }

    public Boolean getUsePratice() {
        return usePratice;
    }

    public void setUsePratice(Boolean usePratice) {
        this.usePratice = usePratice;
    }

    public Boolean getUseMedical() {
        return useMedical;
    }

    public void setUseMedical(Boolean useMedical) {
        this.useMedical = useMedical;
    }

    public Boolean getUseFamiliarAid() {
        return useFamiliarAid;
    }

    public void setUseFamiliarAid(Boolean useFamiliarAid) {
        this.useFamiliarAid = useFamiliarAid;
    }

    public Academy getAcademy() {
        return academy;
    }

    public void setAcademy(Academy academy) {
        this.academy = academy;
    }

    public AdpometerMethod getAdpometerMethod() {
        return adpometerMethod;
    }

    public void setAdpometerMethod(AdpometerMethod adpometerMethod) {
        this.adpometerMethod = adpometerMethod;
    }

    public CicleProtocol getDefaulCicleProcotol() {
        return defaulCicleProcotol;
    }

    public void setDefaulCicleProcotol(CicleProtocol defaulCicleProcotol) {
        this.defaulCicleProcotol = defaulCicleProcotol;
    }
}
