package com.taltetro.tdhelper;

public class JMKPayCardEntity {

    /**
     * Each trailing comment reads: wire type, sample value, meaning.
     */
    public double account_balance;//	double	10.00	账户余额
    public double valid_balance;//	double	1.00	可有效余额
    public long product_id;//	int	25547	产品编号
    public String product_name="";//	string	苏果10元加油卡	产品名称
    public int product_stat;//	int	10	0==未激活  1==已激活 2==未发送代金券 3==未充值 4==冻结 5==挂失

    /**
     * 有效期
     */
    public String validate_date="";
    /**
     * 卡编号
     */
    public String card_id="";
}
