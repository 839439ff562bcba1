// Stand-in for Veil's VanillaShaderCompiler, the target of a mixin (Veil is not served by any registry here).
package foundry.veil.impl.client.render.dynamicbuffer;

public class VanillaShaderCompiler {
}
