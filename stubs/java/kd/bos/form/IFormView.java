/* Stand-in for the host platform's form view; PlainFormView is a plain implementation. Not the host's code. */
package kd.bos.form;

public interface IFormView {
    IFormView getMainView();

    FormShowParameter getFormShowParameter();
}
