/*
 * Role permissions, each a distinct power of two from 1 to 256, so several can be OR-ed into one
 * bitmask and each tested with a bitwise AND.
 */
package com.taltetro.tdhelper.model;

public enum PosEnumRoleGrant
{
    /// 商户信息查看
    TenantInfo(1),
    /// 机构管理
    OperatorBindAccount(2),
    /// 修改密码
    ModifyPassword(4),
    /// 员工列表
    OperatorManager(8),
    /// 角色设置
    RoleManager(16),
    /// 门店设置
    BranchManager(32),
    /// 终端设置(收银机设置)
    PosClientManager(64),
    /// 关键数据
    CriticalData(128),
    /// 收银员头像
    UploadHeadPortrait(256);

    private final int value;

    PosEnumRoleGrant(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
