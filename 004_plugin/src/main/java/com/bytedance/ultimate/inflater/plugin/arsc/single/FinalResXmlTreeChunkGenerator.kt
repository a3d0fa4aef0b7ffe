package com.bytedance.ultimate.inflater.plugin.arsc.single

// The last generator in the chain; it produces no bytes.
class FinalResXmlTreeChunkGenerator : IResXmlTreeChunkGenerator {

    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        // This generator never calls process, so the chain stops here.
        return emptyList()
    }

}
