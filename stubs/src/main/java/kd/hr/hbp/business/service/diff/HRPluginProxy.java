/*
 * Stand-in for the HR base platform's plug-in proxy: the implementations of an extension
 * interface are those java.util.ServiceLoader finds, called in order.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final Class<T> extType;

    /** The extension is found by its interface; the other arguments name it for the host. */
    public HRPluginProxy(Object context, Class<T> extType, String extName, Object defaultExt) {
        this.extType = extType;
    }

    /** Each implementation's answer, in the order they are found. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> answers = new ArrayList<>();
        for (T ext : ServiceLoader.load(extType)) {
            answers.add(call.apply(ext));
        }
        return answers;
    }
}
