// Stand-in for the platform's MessageBoxResult: the button a user answered a confirmation with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes
}
