// Stand-in for the platform's FormOperate: an operation of a page by key, with its option.
package kd.bos.form.operate;

import kd.bos.entity.operate.OperateOption;

public class FormOperate {
    private final String operateKey;
    private final OperateOption option = new OperateOption();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
