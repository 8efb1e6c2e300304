// Stand-in for the Umeng social SDK's SocializeEntity (only its type is used).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
