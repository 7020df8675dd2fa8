/* Stand-in for a form view of the host platform: holds its show parameter and main view; not the host's code. */
package kd.bos.form;

public class PlainFormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final IFormView mainView;

    /** mainView null: this view is the main view. */
    public PlainFormView(FormShowParameter formShowParameter, IFormView mainView) {
        this.formShowParameter = formShowParameter;
        this.mainView = mainView;
    }

    public IFormView getMainView() {
        return mainView != null ? mainView : this;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
