package com.drabelix.base.sync

// synthetic backport
class OperateExternalSyntheticBackport0 {}
