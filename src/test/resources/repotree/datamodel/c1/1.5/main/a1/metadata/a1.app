<DeployAppMetadata>
<Id>APP01</Id>
<Number>a1</Number>
<DesignMetas>
<DesignAppMeta>
<Id>APP01</Id>
<CreateDate>1700000100000</CreateDate>
<DataXml><AppMetadata><AppFunctionPackets><AppFunctionPacketElement><Id>GRP01</Id><Number>grp01</Number><Name>Group one</Name></AppFunctionPacketElement></AppFunctionPackets></AppMetadata></DataXml>
</DesignAppMeta>
</DesignMetas>
</DeployAppMetadata>
